package com.zalnoria.mirroring;

@SuppressWarnings("all")
public final class R {
    private R()  {
    }

    public static final class dimen {
        private dimen()  {
        }

        public static int closeWidth;
        public static int closeHeight;
        public static int spinnerWidth;
        public static int spinnerHeight;

        static {
            dimen.closeWidth = 2131165277;
            dimen.closeHeight = 2131165278;
            dimen.spinnerWidth = 2131166003;
            dimen.spinnerHeight = 2131166004;
        }
    }

    public static final class raw {
        private raw()  {
        }

        public static int fshader;
        public static int vshader;

        static {
            raw.fshader = 2131820547;
            raw.vshader = 2131820554;
        }
    }
}
