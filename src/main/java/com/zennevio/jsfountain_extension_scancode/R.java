package com.zennevio.jsfountain_extension_scancode;

/**
 * @Description 资源类
 */
public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_top_left = 2131230897;
        public static final int ic_top_right = 2131230898;
        public static final int ic_bottom_left = 2131230873;
        public static final int ic_bottom_right = 2131230874;

        public static final int ic_scan_album = 2131230893;
        public static final int ic_scan_light = 2131230894;

        public static final int ic_scan_light_off = 2131230895;
        public static final int ic_scan_line_1 = 2131230896;
        public static final int selector_scan_light = 2131230993;
        public static final int ic_back = 2131230871;
        public static final int bg_corner_scan = 2131230809;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int activity_capture = 2131492893;

        private layout() {
        }
    }

    public static final class raw {
        public static final int beep = 2131755008;

        private raw() {
        }
    }

    public static final class id {
        public static final int rlTop = 2131296851;
        public static final int ivBack = 2131296630;
        public static final int ivAlbum = 2131296629;
        public static final int ivScanLine = 2131296633;
        public static final int rlRoot = 2131296850;
        public static final int tbLight = 2131296945;
        public static final int tvLight = 2131297001;
        public static final int llLight = 2131296672;
        public static final int tvAlbum = 2131296998;
        public static final int llAlbum = 2131296670;
        public static final int tvTips1 = 2131297003;
        public static final int tvTips2 = 2131297004;
        public static final int tvTitle = 2131297005;
        public static final int llBottom = 2131296671;

        public static final int capture_crop_view = 2131296406;
        public static final int capture_preview = 2131296407;
        public static final int capture_container = 2131296405;
        public static final int restart_preview = 2131296837;
        public static final int decode = 2131296460;
        public static final int decode_succeeded = 2131296462;
        public static final int decode_failed = 2131296461;
        public static final int return_scan_result = 2131296838;
        public static final int launch_product_query = 2131296655;
        public static final int quit = 2131296821;

        public static final int iv_shadow_left = 2131296640;
        public static final int iv_shadow_top = 2131296642;
        public static final int drag_item_image = 2131296532;
        public static final int drag_handle = 2131296531;
        public static final int click_remove = 2131296430;
        public static final int iv_shadow_right = 2131296641;
        public static final int ll_shadow_bottom = 2131296674;
        private id() {
        }
    }

    public static final class color {
        public static final int black = 2131099684;
        public static final int purple_200 = 2131100252;
        public static final int purple_500 = 2131100253;
        public static final int purple_700 = 2131100254;
        public static final int bgTop = 2131099682;
        public static final int teal_200 = 2131100275;
        public static final int teal_700 = 2131100276;
        public static final int white = 2131100312;

        private color() {
        }
    }
}
