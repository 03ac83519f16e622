package com.alrotia.biblevod;

public final class R {
    public static final class xml {
        public static final int widget_3x2=0x7f040000;
        public static final int widget_4x1=0x7f040001;
        public static final int widget_4x2=0x7f040002;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int language_prompt=0x7f060001;
        public static final int version_prompt=0x7f060002;
        public static final int widget_name_3x2=0x7f060003;
        public static final int widget_name_4x1=0x7f060004;
        public static final int widget_name_4x2=0x7f060005;
    }
    public static final class layout {
        public static final int configuration=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class id {
        public static final int backgroundColorButton=0x7f070002;
        public static final int languageSpinner=0x7f070007;
        public static final int opacitySeekBar=0x7f070003;
        public static final int opacitySeekBarValue=0x7f070004;
        public static final int preferenceSaveButton=0x7f070009;
        public static final int shareVerseButton=0x7f070000;
        public static final int showChapterButton=0x7f070001;
        public static final int text=0x7f07000b;
        public static final int textColorButton=0x7f070005;
        public static final int textSizeSeekBar=0x7f070006;
        public static final int verseLocation=0x7f07000c;
        public static final int versionSpinner=0x7f070008;
        public static final int widget_background=0x7f07000a;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class attr {
    }
    public static final class array {
        public static final int deutsch_versions_array=0x7f050000;
        public static final int english_versions_array=0x7f050001;
        public static final int espanol_versions_array=0x7f050002;
        public static final int francais_versions_array=0x7f050003;
        public static final int italiano_versions_array=0x7f050004;
        public static final int languages_array=0x7f050005;
    }
}
