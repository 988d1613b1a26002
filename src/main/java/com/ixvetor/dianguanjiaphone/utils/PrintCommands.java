/*
 * Holds byte sequences for printer control and integer alignment codes; the class has no behavior.
 */
package com.ixvetor.dianguanjiaphone.utils;

public class PrintCommands {
    public static float designWidth=1280.0f;
    public static float designHeight=720.0f;
    /**
     * 01, 00 and 02 are octal literals equal to 1, 0 and 2, so these alignment arrays hold the
     * same bytes as the Alt arrays below.
     */
    public static final byte[] alignCenter={0x1B,0x61,01};
    public static final byte[] alignLeft={0x1B,0x61,00};
    public static final byte[] alignRight={0x1B,0x61,02};
    public static final byte[] normalSize={0x1D,0x21,0x00};
    public static final byte[] doubleSize={0x1D,0x21,0x11};
    public static final byte[] defaultLineSpacing={0x1B,0x32};
    public static final byte[] initPrinter={0x1B,0x40};
    public static final byte[] feedLines={0x1B,0x64,0x02};
    public static final byte[] pageMode={0x1B,0x4C};
    public static final byte[] standardMode={0x1B,0x53};


    /*打印命令1*/
    public static final byte[] alignLeftAlt={0x1B,0x61,0x00};
    public static final byte[] alignCenterAlt={0x1B,0x61,0x01};
    public static final byte[] alignRightAlt={0x1B,0x61,0x02};

    /*中文字符模式 FS &，加粗 ESC E 1，取消加粗 ESC E 0*/
    public static final byte[] CHARSET={0x1C,0x26};
    public static final byte[] BOLD={0x1B,0x45,0x01};
    public static final byte[] BOLD_CANCEL={0x1B,0x45,0x00};

    /*商米内置打印机 setAlignment 的对齐参数*/
    public static final int ALIGN_LEFT=0;
    /**
     * Together with ALIGN_LEFT, these codes 0, 1 and 2 match the last byte of the left, center and
     * right alignment arrays.
     */
    public static final int ALIGN_CENTER=1;
    public static final int ALIGN_RIGHT=2;
}
