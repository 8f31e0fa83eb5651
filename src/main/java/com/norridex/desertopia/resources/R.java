package com.norridex.desertopia.resources;

public final class R {

    public static final class xml {
        public static final int provider_paths = 2131558400;
    }

    public static final class drawable {
        public static final int bar_icon = 2131099732;
    }
}
