package com.teltenex.laundry;

public class Styleable {

    /**
     * Attributes that can be used with a CircleImageView.
     * 
     */
    public static final int[] CircleImageView = { 0x7f010000, 0x7f010001 };
    /**
     * <p>
     * Offset of the border_width attribute's value in the {@link #CircleImageView} array.
     * 
     */
    public static final int CircleImageView_border_width = 0;
    /**
     * <p>
     * Offset of the border_color attribute's value in the {@link #CircleImageView} array.
     * 
     */
    public static final int CircleImageView_border_color = 1;
}
