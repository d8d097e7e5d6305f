package com.meizu.mznfcpay.zxinglib;

public final class R {
	public static final class mipmap {
		public static final int qrcode_default_scan_line=0x7f030030;
	}
	
	public static final class string {
		public static final int app_name=0x7f0b03c4;
	}
	
	public static final class attr {
		public static final int qrcv_animTime=0x7f010223;
		public static final int qrcv_barCodeTipText=0x7f010228;
		public static final int qrcv_barcodeRectHeight=0x7f01021a;
		public static final int qrcv_borderColor=0x7f010222;
		public static final int qrcv_borderSize=0x7f010221;
		public static final int qrcv_cornerColor=0x7f010218;
		public static final int qrcv_cornerLength=0x7f010217;
		public static final int qrcv_cornerSize=0x7f010216;
		public static final int qrcv_customGridScanLineDrawable=0x7f010232;
		public static final int qrcv_customScanLineDrawable=0x7f010220;
		public static final int qrcv_isBarcode=0x7f010226;
		public static final int qrcv_isCenterVertical=0x7f010224;
		public static final int qrcv_isOnlyDecodeScanBoxArea=0x7f010233;
		public static final int qrcv_isScanLineReverse=0x7f010230;
		public static final int qrcv_isShowDefaultGridScanLineDrawable=0x7f010231;
		public static final int qrcv_isShowDefaultScanLineDrawable=0x7f01021f;
		public static final int qrcv_isShowTipBackground=0x7f01022e;
		public static final int qrcv_isShowTipTextAsSingleLine=0x7f01022d;
		public static final int qrcv_isTipTextBelowRect=0x7f01022b;
		public static final int qrcv_maskColor=0x7f01021b;
		public static final int qrcv_qrCodeTipText=0x7f010227;
		public static final int qrcv_rectWidth=0x7f010219;
		public static final int qrcv_scanLineColor=0x7f01021d;
		public static final int qrcv_scanLineMargin=0x7f01021e;
		public static final int qrcv_scanLineSize=0x7f01021c;
		public static final int qrcv_tipBackgroundColor=0x7f01022f;
		public static final int qrcv_tipTextColor=0x7f01022a;
		public static final int qrcv_tipTextMargin=0x7f01022c;
		public static final int qrcv_tipTextSize=0x7f010229;
		public static final int qrcv_toolbarHeight=0x7f010225;
		public static final int qrcv_topOffset=0x7f010215;
	}
	
	public static final class styleable {
		public static final int[] QRCodeView = {
			0x7f010215, 0x7f010216, 0x7f010217, 0x7f010218,
			0x7f010219, 0x7f01021a, 0x7f01021b, 0x7f01021c,
			0x7f01021d, 0x7f01021e, 0x7f01021f, 0x7f010220,
			0x7f010221, 0x7f010222, 0x7f010223, 0x7f010224,
			0x7f010225, 0x7f010226, 0x7f010227, 0x7f010228,
			0x7f010229, 0x7f01022a, 0x7f01022b, 0x7f01022c,
			0x7f01022d, 0x7f01022e, 0x7f01022f, 0x7f010230,
			0x7f010231, 0x7f010232, 0x7f010233
		};
		public static final int QRCodeView_qrcv_animTime = 14;
		public static final int QRCodeView_qrcv_barCodeTipText = 19;
		public static final int QRCodeView_qrcv_barcodeRectHeight = 5;
		public static final int QRCodeView_qrcv_borderColor = 13;
		public static final int QRCodeView_qrcv_borderSize = 12;
		public static final int QRCodeView_qrcv_cornerColor = 3;
		public static final int QRCodeView_qrcv_cornerLength = 2;
		public static final int QRCodeView_qrcv_isCenterVertical = 15;
		public static final int QRCodeView_qrcv_isOnlyDecodeScanBoxArea = 30;
		public static final int QRCodeView_qrcv_scanLineMargin = 9;
		public static final int QRCodeView_qrcv_isScanLineReverse = 27;
		public static final int QRCodeView_qrcv_isShowDefaultGridScanLineDrawable = 28;
		public static final int QRCodeView_qrcv_customGridScanLineDrawable = 29;
		public static final int QRCodeView_qrcv_tipTextSize = 20;
		public static final int QRCodeView_qrcv_tipTextColor = 21;
		public static final int QRCodeView_qrcv_isTipTextBelowRect = 22;
		public static final int QRCodeView_qrcv_tipTextMargin = 23;
		public static final int QRCodeView_qrcv_isShowTipTextAsSingleLine = 24;
		public static final int QRCodeView_qrcv_tipBackgroundColor = 26;
		public static final int QRCodeView_qrcv_isBarcode = 17;
		public static final int QRCodeView_qrcv_toolbarHeight = 16;
		public static final int QRCodeView_qrcv_qrCodeTipText = 18;
		public static final int QRCodeView_qrcv_isShowDefaultScanLineDrawable = 10;
		public static final int QRCodeView_qrcv_isShowTipBackground = 25;
		public static final int QRCodeView_qrcv_rectWidth = 4;
		public static final int QRCodeView_qrcv_customScanLineDrawable = 11;
		public static final int QRCodeView_qrcv_topOffset = 0;
		public static final int QRCodeView_qrcv_maskColor = 6;
		public static final int QRCodeView_qrcv_scanLineSize = 7;
		public static final int QRCodeView_qrcv_scanLineColor = 8;
		public static final int QRCodeView_qrcv_cornerSize = 1;
	}
	
	
}
