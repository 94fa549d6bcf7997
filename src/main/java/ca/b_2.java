/*
 * Three-state value with a companion that maps a nullable Boolean onto it: null gives UNKNOWN,
 * false gives NOT_REQUIRED and true gives REQUIRED.
 */
package ca;

import kotlin.NoWhenBranchMatchedException;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum b_2 {
    UNKNOWN,
    NOT_REQUIRED,
    REQUIRED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final a_2 Companion = new a_2(null);

    public static final class a_2 {
        /**
         * Delegates to the private no-argument constructor.
         */
        public a_2(DefaultConstructorMarker marker) {
            this();
        }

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
            // Unreachable for a non-null Boolean, since it equals either FALSE or TRUE.
            throw new NoWhenBranchMatchedException();
        }

        private a_2() {
        }
    }
}
