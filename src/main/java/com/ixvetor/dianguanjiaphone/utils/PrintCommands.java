package com.ixvetor.dianguanjiaphone.utils;

public class PrintCommands {
    public static float designWidth=1280.0f;
    public static float designHeight=720.0f;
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
}
