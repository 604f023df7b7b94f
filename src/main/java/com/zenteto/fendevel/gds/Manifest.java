package com.zenteto.fendevel.gds;

public final class Manifest {
    public static final class permission {
        /**
         * Custom permission name prefixed with the package com.zenteto.fendevel.gds.
         */
        public static final String C2D_MESSAGE = "com.zenteto.fendevel.gds.permission.C2D_MESSAGE";
    }
}
