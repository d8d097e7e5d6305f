package com.meizu.common;

public final class R {

    // Styleable attribute arrays and the index constants into them
    public static final class styleable {

        public static final int[] AppTheme = { 0x7f0100a7, 0x7f0100a8, 0x7f0100a9, 0x7f0100aa, 0x7f0100ab, 0x7f0100ac, 0x7f0100ad, 0x7f0100ae, 0x7f0100af, 0x7f0100b0, 0x7f0100b1, 0x7f0100b2, 0x7f0100b3, 0x7f0100b4, 0x7f0100b5, 0x7f0100b6, 0x7f0100b7, 0x7f0100b8, 0x7f0100b9, 0x7f0100ba, 0x7f0100bb, 0x7f0100bc, 0x7f0100bd, 0x7f0100be, 0x7f0100bf, 0x7f0100c0 };

        public static final int[] AnimSeekBar = { 0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030 };

        public static final int[] ApplyingAnimationView = { 0x7f0100c1 };
        public static final int ApplyingAnimationView_mcApplyingAnimationScale = 0x00000000;

        public static final int[] AuraSeekBar = { 0x7f0100c2, 0x7f0100c3 };

        public static final int[] BadgeView = { 0x7f0100c4, 0x7f0100c5, 0x7f0100c6, 0x7f0100c7, 0x7f0100c8, 0x7f0100c9, 0x7f0100ca, 0x7f0100cb };

        public static final int[] CircleProgressBar = { 0x7f0100e2, 0x7f0100e3, 0x7f0100e4, 0x7f0100e5, 0x7f0100e6, 0x7f0100e7, 0x7f0100e8, 0x7f0100e9 };

        public static final int[] CircularProgressButton = { 0x7f0100ea, 0x7f0100eb, 0x7f0100ec, 0x7f0100ed, 0x7f0100ee, 0x7f0100ef, 0x7f0100f0, 0x7f0100f1, 0x7f0100f2, 0x7f0100f3, 0x7f0100f4, 0x7f0100f5, 0x7f0100f6, 0x7f0100f7, 0x7f0100f8, 0x7f0100f9, 0x7f0100fa, 0x7f0100fb, 0x7f0100fc, 0x7f0100fd, 0x7f0100fe };

        public static final int[] CollectingView = { 0x7f0100ff, 0x7f010100 };

        public static final int[] CustomButton = { 0x7f010104, 0x7f010105, 0x7f010106, 0x7f010107, 0x7f010108, 0x7f010109, 0x7f01010a, 0x7f01010b, 0x7f01010c };

        public static final int[] DatePicker = { 0x7f010110, 0x7f010111, 0x7f010112, 0x7f010113, 0x7f010114, 0x7f010115, 0x7f010116, 0x7f010117, 0x7f010118, 0x7f010119 };
        public static final int DatePicker_mcEndYear = 0x00000001;
        public static final int DatePicker_mcInternalLayout = 0x00000006;
        public static final int DatePicker_mcNormalItemHeight = 0x00000009;
        public static final int DatePicker_mcSelectItemHeight = 0x00000008;
        public static final int DatePicker_mcStartYear = 0x00000000;
        public static final int DatePicker_mcVisibleRow = 0x00000007;

        public static final int[] EditPhoneNumberPreference = { 0x7f010134, 0x7f010135, 0x7f010136, 0x7f010137 };

        public static final int[] EmptyView = { 0x7f010138, 0x7f010139, 0x7f01013a, 0x7f01013b, 0x7f01013c, 0x7f01013d, 0x7f01013e, 0x7f01013f, 0x7f010140, 0x7f010141 };
        public static final int EmptyView_mcSummary = 0x00000004;
        public static final int EmptyView_mcSrcOfImage = 0x00000002;
        public static final int EmptyView_mcSummaryTextAppearance = 0x00000008;
        public static final int EmptyView_mcTips = 0x00000006;
        public static final int EmptyView_mcTitleTextAppearance = 0x00000009;
        public static final int EmptyView_mcTopMarginOfTips = 0x00000001;
        public static final int EmptyView_mcTopMarginOfImage = 0x00000000;
        public static final int EmptyView_mcTextOfTips = 0x00000005;
        public static final int EmptyView_mcIsShowDot = 0x00000007;
        public static final int EmptyView_mcTitle = 0x00000003;

        public static final int[] EnhanceGallery = { 0x7f010142, 0x7f010143, 0x7f010144 };

        public static final int[] EnhanceSeekBar = { 0x7f010145, 0x7f010146, 0x7f010147, 0x7f010148, 0x7f010149, 0x7f01014a, 0x7f01014b, 0x7f01014c, 0x7f01014d, 0x7f01014e };
        public static final int EnhanceSeekBar_mcEItems = 0x00000001;
        public static final int EnhanceSeekBar_mcEItemsCount = 0x00000002;
        public static final int EnhanceSeekBar_mcEProgress = 0x00000003;
        public static final int EnhanceSeekBar_mcEThumb = 0x00000000;
        public static final int EnhanceSeekBar_mcEnhanceDistance = 0x00000006;
        public static final int EnhanceSeekBar_mcEnhanceStrokeColor = 0x00000008;
        public static final int EnhanceSeekBar_mcItemsTextSize = 0x00000007;
        public static final int EnhanceSeekBar_mcStrokeWidth = 0x00000009;

        public static final int[] ExpandableListPreference = { 0x7f01014f, 0x7f010150 };

        public static final int[] FastScrollLetter = { 0x7f010151, 0x7f010152, 0x7f010153, 0x7f010154, 0x7f010155, 0x7f010156, 0x7f010157, 0x7f010158 };

        public static final int[] FoldableTextView = { 0x7f010159, 0x7f01015a, 0x7f01015b, 0x7f01015c, 0x7f01015d, 0x7f01015e, 0x7f01015f, 0x7f010160 };

        public static final int[] GalleryFlow = { 0x7f010161, 0x7f010162 };

        public static final int[] GradientLayout = { 0x7f010163, 0x7f010164, 0x7f010165, 0x7f010166, 0x7f010167, 0x7f010168, 0x7f010169, 0x7f01016a };

        public static final int[] GuidePopupWindow = { 0x7f01016b, 0x7f01016c, 0x7f01016d, 0x7f01016e };
        public static final int GuidePopupWindow_mcGPWBackGroundLeft = 0x00000000;
        public static final int GuidePopupWindow_mcGPWBackGroundMidArrowDown = 0x00000003;
        public static final int GuidePopupWindow_mcGPWBackGroundMidArrowUp = 0x00000002;
        public static final int GuidePopupWindow_mcGPWBackGroundRight = 0x00000001;

        public static final int[] HorizontalWheelView = { 0x7f01016f, 0x7f010170, 0x7f010171, 0x7f010172, 0x7f010173, 0x7f010174, 0x7f010175, 0x7f010176, 0x7f010177, 0x7f010178, 0x7f010179, 0x7f01017a, 0x7f01017b, 0x7f01017c, 0x7f01017d };

        public static final int[] ImageViewShadow = { 0x7f01017e, 0x7f01017f, 0x7f010180 };

        public static final int[] InstallProgressBarLayout = { 0x7f010181, 0x7f010182, 0x7f010183, 0x7f010184, 0x7f010185, 0x7f010186, 0x7f010187, 0x7f010188, 0x7f010189, 0x7f01018a };

        public static final int[] InstallProgressBarText = { 0x7f01018b, 0x7f01018c, 0x7f01018d, 0x7f01018e, 0x7f01018f };
        public static final int InstallProgressBarText_mcTextOriginColor = 0x00000002;
        public static final int InstallProgressBarText_mcTextChangeColor = 0x00000003;
        public static final int InstallProgressBarText_mcProgressTextSize = 0x00000001;
        public static final int InstallProgressBarText_mcText = 0x00000000;
        public static final int InstallProgressBarText_mcTextProgress = 0x00000004;

        public static final int[] KeyBackButton = { 0x7f010190 };

        public static final int[] LabelLayout = { 0x7f010191, 0x7f010192, 0x7f010193, 0x7f010194 };

        public static final int[] LabelTextView = { 0x7f010195, 0x7f010196, 0x7f010197 };

        public static final int[] ListPreference = { 0x7f01019b, 0x7f01019c, 0x7f01019d };

        public static final int[] ListView = { 0x7f01019e };

        public static final int[] LoadingSwitchAnimationView = { 0x7f01019f, 0x7f0101a0 };

        public static final int[] LoadingTextView = { 0x7f0101a1, 0x7f0101a2, 0x7f0101a3, 0x7f0101a4, 0x7f0101a5 };
        public static final int LoadingTextView_mcDotColor = 0x00000003;
        public static final int LoadingTextView_mcDotRadius = 0x00000001;
        public static final int LoadingTextView_mcLoadingText = 0x00000000;
        public static final int LoadingTextView_mcLoadingTextColor = 0x00000002;
        public static final int LoadingTextView_mcDotNum = 0x00000004;

        public static final int[] LoadingView = { 0x7f0101a6, 0x7f0101a7, 0x7f0101a8, 0x7f0101a9, 0x7f0101aa, 0x7f0101ab, 0x7f0101ac, 0x7f0101ad };
        public static final int LoadingView_mcLoadingState = 0x00000007;
        public static final int LoadingView_mcLoadingRadius = 0x00000000;
        public static final int LoadingView_mcRingWidth = 0x00000001;
        public static final int LoadingView_mcLBackground = 0x00000002;
        public static final int LoadingView_mcLForeground = 0x00000003;

        public static final int[] MZTheme = { 0x7f0101ae, 0x7f0101af, 0x7f0101b0, 0x7f0101b1, 0x7f0101b2, 0x7f0101b3, 0x7f0101b4, 0x7f0101b5, 0x7f0101b6, 0x7f0101b7, 0x7f0101b8, 0x7f0101b9, 0x7f0101ba, 0x7f0101bb, 0x7f0101bc, 0x7f0101bd, 0x7f0101be };
        public static final int MZTheme_mzThemeColor = 0x00000000;

        public static final int[] MzRatingBar = { 0x7f0101dc, 0x7f0101dd };
        public static final int MzRatingBar_mcStarColors = 0x00000000;
        public static final int MzRatingBar_mcStarDrawable = 0x00000001;

        public static final int[] PagerIndicator = { 0x7f0101ed, 0x7f0101ee, 0x7f0101ef, 0x7f0101f0, 0x7f0101f1, 0x7f0101f2, 0x7f0101f3 };

        public static final int[] PartitionItemLayout = { 0x7f0101f4 };

        public static final int[] PraiseView = { 0x7f0101fa, 0x7f0101fb };
        public static final int PraiseView_praiseBackDrawable = 0x00000000;
        public static final int PraiseView_unPraiseBackDrawable = 0x00000001;

        public static final int[] ProgressBar = { 0x7f0101fc, 0x7f0101fd, 0x7f0101fe, 0x7f0101ff, 0x7f010200, 0x7f010201, 0x7f010202, 0x7f010203, 0x7f010204, 0x7f010205, 0x7f010206, 0x7f010207, 0x7f010208, 0x7f010209 };

        public static final int[] PullRefreshLayout = { 0x7f01020f, 0x7f010210, 0x7f010211, 0x7f010212, 0x7f010213, 0x7f010214 };

        public static final int[] RoundCornerContactBadge = { 0x7f010248, 0x7f010249, 0x7f01024a };

        public static final int[] RoundCornerImageView = { 0x7f01024b, 0x7f01024c };

        public static final int[] SeekBar = { 0x7f01025a, 0x7f01025b, 0x7f01025c };

        public static final int[] SelectionButton = { 0x7f01025d, 0x7f01025e };

        public static final int[] StretchSearchView = { 0x7f01025f, 0x7f010260, 0x7f010261, 0x7f010262, 0x7f010263, 0x7f010264, 0x7f010265, 0x7f010266, 0x7f010267, 0x7f010268, 0x7f010269, 0x7f01026a, 0x7f01026b, 0x7f01026c, 0x7f01026d, 0x7f01026e, 0x7f01026f, 0x7f010270, 0x7f010271 };

        public static final int[] SubscribeButton = { 0x7f010272, 0x7f010273, 0x7f010274, 0x7f010275, 0x7f010276, 0x7f010277, 0x7f010278, 0x7f010279 };

        public static final int[] Switch = { 0x7f01025a, 0x7f01027a, 0x7f01027b, 0x7f01027c, 0x7f01027d, 0x7f01027e, 0x7f01027f, 0x7f010280, 0x7f010281, 0x7f010282, 0x7f010283 };
        public static final int Switch_mcUseWhiteStyle = 0x00000008;
        public static final int Switch_mcWhiteThumbOn = 0x00000007;
        public static final int Switch_mcWhiteTrack = 0x00000006;
        public static final int Switch_mcThumbOffColorWhenDarkMode = 0x0000000a;
        public static final int Switch_mcSwitchPadding = 0x00000005;
        public static final int Switch_mcTrack = 0x00000001;
        public static final int Switch_mcThumbOnColor = 0x00000009;
        public static final int Switch_mcThumbOff = 0x00000003;
        public static final int Switch_mcThumbOn = 0x00000002;
        public static final int Switch_mcSwitchMinWidth = 0x00000004;

        public static final int[] SwitchPreference = { 0x7f01028f, 0x7f010290, 0x7f010291 };

        public static final int[] TabScroller = { 0x7f010292 };

        public static final int[] Theme = { 0x7f010294, 0x7f010295, 0x7f010296, 0x7f010297, 0x7f010298, 0x7f010299, 0x7f01029a, 0x7f01029b, 0x7f01029c, 0x7f01029d, 0x7f01029e, 0x7f01029f, 0x7f0102a0, 0x7f0102a1, 0x7f0102a2, 0x7f0102a3, 0x7f0102a4, 0x7f0102a5, 0x7f0102a6, 0x7f0102a7, 0x7f0102a8, 0x7f0102a9, 0x7f0102aa, 0x7f0102ab, 0x7f0102ac, 0x7f0102ad, 0x7f0102ae, 0x7f0102af, 0x7f0102b0 };

        public static final int[] ThemeDeviceDefault = { 0x7f0102b1, 0x7f0102b2 };

        public static final int[] TipDrawable = { 0x7f0102b3, 0x7f0102b4 };

        public static final int[] mzContentToastLayout = { 0x7f010315, 0x7f010316, 0x7f010317, 0x7f010318, 0x7f010319 };
        public static final int mzContentToastLayout_mzActionIcon = 0x00000004;
        public static final int mzContentToastLayout_mzActionTextAppearance = 0x00000001;
        public static final int mzContentToastLayout_mzActionViewBackground = 0x00000000;
        public static final int mzContentToastLayout_mzContentToastBackground = 0x00000003;
        public static final int mzContentToastLayout_mzTitleTextAppearance = 0x00000002;
    }
}
