package com.seldator.space.bean;

/**
 * A picked image of the photo chooser (Bimp.tempSelectBitmap). No caller reads its content yet.
 */
public class ImageItem {

}
