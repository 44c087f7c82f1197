package com.brarono.app;

/**
 * Resource class for TourneyKZRU app.
 * Contains all resource IDs used in the application.
 */
public final class R {
    
    private R() {}
    
    public static final class mipmap {
        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_round = 0x7f090001;
        
        private mipmap() {}
    }
    
    public static final class xml {
        public static int data_extraction_rules = 0x7f0e0001;
        public static int backup_rules = 0x7f0e0000;
        public static int network_security_config = 0x7f0e0002;
        
        private xml() {}
    }
    
    public static final class drawable {
        public static int ic_launcher_background = 0x7f05001c;
        public static int ic_launcher_foreground = 0x7f05001d;
        public static int ic_notification = 0x7f05001e;
        
        private drawable() {}
    }
    
    public static final class color {
        public static int accent_blue = 0x7f030000;
        public static int accent_orange = 0x7f030001;
        public static int background = 0x7f030004;
        public static int black = 0x7f030005;
        public static int border = 0x7f030006;
        public static int card_bg = 0x7f030009;
        public static int error = 0x7f030015;
        public static int success = 0x7f030018;
        public static int surface = 0x7f030019;
        public static int text_primary = 0x7f03001a;
        public static int text_secondary = 0x7f03001b;
        public static int warning = 0x7f03001e;
        
        private color() {}
    }
    
    public static final class style {
        public static int Theme_TourneyKZRU = 0x7f0c0008;
        
        private style() {}
    }
}
