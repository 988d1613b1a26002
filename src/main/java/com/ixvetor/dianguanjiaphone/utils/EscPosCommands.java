package com.ixvetor.dianguanjiaphone.utils;

/**
 * Builds ESC/POS control sequences as Strings whose chars are the raw byte values. They must be
 * encoded with a charset that maps each char below 128 to the same single byte.
 */
public class EscPosCommands
{

    public static EscPosCommands instance = null;

    /* Always creates a fresh instance */
    public static EscPosCommands getInstance(){
        // Overwrites the shared field on every call; the class holds no state, so any instance
        // behaves the same.
        instance = new EscPosCommands();
        return instance;
    }

    /*
     * ESC a n  set justification
     *
     * Align:
     * 0: Left
     * 1: Center
     * 2: Right
     */
    public String setAlignment(int Align)
    {
        // Align is sent as one byte with no range check.
        return (new StringBuffer()).append((char)27).append((char)97).append((char)Align).toString();
    }

    /*
     * DC4 control character
     */
    public String getControlCommand()
    {
        return (new StringBuffer()).append((char)20).toString();
    }

    /*
     * ESC d n  executes a print operation and feed paper with n * line space
     * n: feed lines
     */
    public String feedLines(int Lines)
    {
        // Lines is sent as a single byte, so only 0–255 is meaningful.
        return (new StringBuffer()).append((char)27).append((char)100).append((char)Lines).toString();
    }

    /*
     * ESC m: execute partial cut
     */
    public String cutPaper()
    {
        return (new StringBuffer()).append((char)27).append((char)109).toString();
    }

    /*
     * ESC M n
     * n = 0: Font Type 1
     * n = 1: Font Type 2
     */
    public String setFont(int Num)
    {
        // Any Num other than 0 or 1 returns null, and concatenating that into a command string
        // yields the text "null".
        String cmd = null;

        switch (Num)
        {
            case 0:
                cmd = (new StringBuffer()).append((char)27).append((char)77).append((char)0).toString();
                break;
            case 1:
                cmd = (new StringBuffer()).append((char)27).append((char)77).append((char)1).toString();
                break;
        }
        return cmd;
    }

    /*
     * GS ! n: set character size
     * Low bits: width multiplier, high bits: height multiplier
     */
    public String setCharSize(int Multiple)  //Font Basic Size
    {
        // Unlisted sizes return "", which sends nothing. -1 and 0 both reset to normal size.
        String cmd = "";

        switch (Multiple)
        {
            case -1:
                cmd = (new StringBuffer()).append((char)29).append((char)33).append((char)0).toString();
                break;
            case 0: //1x
                // Worked values of n: 1 = 2x wide; 16 = 2x tall; 17 (0x11) = 2x both; 51 (0x33) =
                // 4x both; 68 (0x44) = 5x both.
                cmd = (new StringBuffer()).append((char)29).append((char)33).append((char)0).toString();
                break;
            case 1:
                cmd = (new StringBuffer()).append((char)29).append((char)33).append((char)1).toString();
                break;
            case 2:
                cmd = (new StringBuffer()).append((char)29).append((char)33).append((char)16).toString();
                break;
            case 3:
                cmd = (new StringBuffer()).append((char)29).append((char)33).append((char)17).toString();
                break;
            case 4:
                cmd = (new StringBuffer()).append((char)29).append((char)33).append((char)2).toString();
                break;
            case 5:
                cmd = (new StringBuffer()).append((char)29).append((char)33).append((char)32).toString();
                break;
            case 6:
                cmd = (new StringBuffer()).append((char)29).append((char)33).append((char)34).toString();
                break;
            case 7:
                cmd = (new StringBuffer()).append((char)29).append((char)33).append((char)3).toString();
                break;
            case 8:
                cmd = (new StringBuffer()).append((char)29).append((char)33).append((char)48).toString();
                break;
            case 9:
                cmd = (new StringBuffer()).append((char)29).append((char)33).append((char)51).toString();
                break;
            case 10:
                cmd = (new StringBuffer()).append((char)29).append((char)33).append((char)4).toString();
                break;
            case 11:
                cmd = (new StringBuffer()).append((char)29).append((char)33).append((char)64).toString();
                break;
            case 12:
                cmd = (new StringBuffer()).append((char)29).append((char)33).append((char)68).toString();
                break;
        }
        return cmd;
    }

    /*
     * ESC ! n  select print mode (font, emphasized, double height/width, underline)
     * n = 0: normal
     */
    public String setPrintMode(int Mode)
    {
        return (new StringBuffer()).append((char)27).append((char)33).append((char)Mode).toString();
    }

    /*
     * LF  print and line feed
     */
    public String lineBreak()
    {
        return (new StringBuffer()).append((char)10).toString();
    }

}
