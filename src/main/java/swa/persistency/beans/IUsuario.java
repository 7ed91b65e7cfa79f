/*
 * Exposes a user's id, organization id, token and name; Base reads the two ids.
 */
package swa.persistency.beans;

import java.io.Serializable;

public interface IUsuario extends Serializable {
	public Integer idUsuario();

	public Integer idOrganizacao();

        public String token();
        
	public String nome();
}
