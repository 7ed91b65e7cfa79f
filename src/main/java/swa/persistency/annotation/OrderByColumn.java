/*
 * Deprecated method annotation that gives a sort position, default 0, and a direction, default
 * ASC.
 */
package swa.persistency.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Deprecated
@Retention( RetentionPolicy.RUNTIME )
@Target( { ElementType.METHOD } )
public @interface OrderByColumn {

    int ordem() default 0;

    OrderByType type() default OrderByType.ASC;

    public enum OrderByType {
        DESC("desc"), ASC("asc");

        private String value;

        /**
         * Each constant stores its lowercase keyword, which value() returns, e.g. DESC gives
         * "desc".
         */
        private OrderByType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

}
