package ca;

import wb.e_2;

public enum b_2 {
    UNKNOWN,
    NOT_REQUIRED,
    REQUIRED;

    private static final pb.a_2 $ENTRIES = new pb.b_2(values());
    public static final a_2 Companion = new a_2(null);

    public static final class a_2 {
        public a_2(e_2 marker) {
            this();
        }

        /**
         * Null gives UNKNOWN, false gives NOT_REQUIRED and true gives REQUIRED, so the final throw
         * is never reached.
         */
        public static b_2 a(Boolean value) {
            if (value == null) {
                return UNKNOWN;
            }
            if (value.equals(Boolean.FALSE)) {
                return NOT_REQUIRED;
            }
            if (value.equals(Boolean.TRUE)) {
                return REQUIRED;
            }
            throw new b3.b_2();
        }

        private a_2() {
        }
    }
}
