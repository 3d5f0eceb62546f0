/*
 * Static helpers for an AWT client: detecting the platform, drawing with fallbacks, formatting
 * numbers, loading and cropping images, and parsing colours. The static initializer reads two
 * system properties once, when the class loads, and stores the results in two private flags; every
 * sysInfo and sysIs method only reads or compares those flags. The two drawing helpers first call
 * the newer Graphics method and rebuild its effect with older calls if the runtime throws
 * NoSuchMethodError. The number formatters rebuild digits from Double.toString or Float.toString
 * with half-away-from-zero rounding. The image loaders block on a MediaTracker and return null on
 * any failure.
 */
package com.quanerio.util;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <p>零-库 - 工具类</p>
 */
public final class zUtil {
    /**
     * 不能识别操作系统
     */
    public final static int OS_UNKNOWN = 0;


    /**
     * Microsoft Windows OS（通用）
     */
    public final static int OS_WINDOWS = 1;


    /**
     * Microsoft Windows 3.1 OS
     */
    public final static int OS_WINDOWS_31 = 2;


    /**
     * Microsoft Windows 95 OS
     */
    public final static int OS_WINDOWS_95 = 3;


    /**
     * Microsoft Windows NT OS
     */
    public final static int OS_WINDOWS_NT = 4;


    /**
     * Apple MacOS
     */
    public final static int OS_MACOS = 100;


    /**
     * Sun SunOS
     */
    public final static int OS_SUNOS = 200;


    /**
     * Sun Solaris
     */
    public final static int OS_SOLARIS = OS_SUNOS;



    /**
     * 当前的操作系统.
     */
    private static int osFlag = OS_UNKNOWN;


    /**
     * 无法识别的浏览器
     */
    public final static int BROWSER_UNKNOWN = 0;


    /**
     * Microsoft IE浏览器
     */
    public final static int BROWSER_IE = 1;


    /**
     * Netscape Navigator浏览器
     */
    public final static int BROWSER_NETSCAPE = 100;


    /**
     * AppletViewer
     */
    public final static int BROWSER_APPLETVIEWER = 200;



    /**
     * 当前的浏览器.
     */
    private static int browserFlag = BROWSER_UNKNOWN;


    /**
     * 静态初始化.
     */
    static {
        // Any Throwable is swallowed, so a null property or a blocked property read leaves both
        // flags at their UNKNOWN defaults. A failure while reading the vendor still keeps the OS
        // flag that was already set.
        try {

            // 识别操作系统
            String osName = System.getProperty("os.name");
            // The generic Windows code is set first and then refined, so an unlisted Windows
            // version still counts as OS_WINDOWS.
            if (osName.indexOf("Windows") > -1) {
                osFlag = OS_WINDOWS;
                if (osName.indexOf("Windows 95") > -1) {
                    osFlag = OS_WINDOWS_95;
                } else if (osName.indexOf("Windows NT") > -1) {
                    osFlag = OS_WINDOWS_NT;
                } else if (osName.indexOf("Windows 3.1") > -1) {
                    osFlag = OS_WINDOWS_31;
                }
            } else if (osName.indexOf("Mac") > -1) {
                osFlag = OS_MACOS;
            } else if (osName.indexOf("Sun") > -1) {
                // OS_SOLARIS has the same value as OS_SUNOS, so this branch and the Solaris branch
                // produce the same code; "SunOS" already matches here.
                osFlag = OS_SUNOS;
            } else if (osName.indexOf("Solaris") > -1) {
                osFlag = OS_SOLARIS;
            }

            // A null vendor throws inside the try, which leaves browserFlag unknown.
            String javaVendor = System.getProperty("java.vendor");

            // 按 Java 厂商识别浏览器
            if (javaVendor.indexOf("Microsoft") > -1) {
                browserFlag = BROWSER_IE;
            } else if (javaVendor.indexOf("Netscape") > -1) {
                browserFlag = BROWSER_NETSCAPE;
            } else if ((javaVendor.indexOf("Sun") > -1) ||
                    (javaVendor.indexOf("Symantec") > -1)) {
                // Both the Sun and Symantec vendor strings map to the applet viewer code.
                browserFlag = BROWSER_APPLETVIEWER;
            }
        } catch (Throwable tt) {}
    }


    /**
     * 私有构造函数.
     */
    private zUtil() {}


    // ................................. 实用方法 ................................

    /**
     * 以 <code>null</code> 作为 <code>ImageObserver</code> 调用
     * 下面的 <code>drawImage()</code>.
     *
     */
    public static void drawImage(Graphics _gr,
                                       Image _img,
                                       int _dstL,
                                       int _dstT,
                                       int _dstR,
                                       int _dstB,
                                       int _srcL,
                                       int _srcT,
                                       int _srcR,
                                       int _srcB) {
        // Forwards with a null observer, so image loading progress is not reported to any
        // component.
        drawImage(_gr, _img, _dstL, _dstT, _dstR, _dstB, _srcL, _srcT, _srcR,
                  _srcB,null);
    }


    /**
     * 该方法的作用和 <code>Graphics</code> 类的
     * <code> drawImage(Image, int, int, int, int, int, int, int, int, ImageObserver)</code>
     * 一样；当该方法不可用时改用裁剪和缩放绘制.
     *
     */
    public static void drawImage(Graphics  _gr,
                                       Image  _img,
                                       int _dstL,
                                       int _dstT,
                                       int _dstR,
                                       int _dstB,
                                       int _srcL,
                                       int _srcT,
                                       int _srcR,
                                       int _srcB,
                                       ImageObserver _io) {

        // The boolean result of drawImage is ignored. Only NoSuchMethodError is caught, so other
        // errors propagate to the caller.
        try {

            // 使用带源/目标矩形的 drawImage
            _gr.drawImage(_img, _dstL, _dstT, _dstR, _dstB, _srcL, _srcT, _srcR,
                          _srcB,_io);
        } catch (NoSuchMethodError e) {

            // 旧版 Graphics 的回退：在裁剪区域内平移并缩放绘制
            int dw = _dstR - _dstL;
            // Sizes of the destination and source rectangles, taken from their corner coordinates;
            // for example, destination 10..110 and source 0..50 give dw 100 and sw 50.
            int dh = _dstB - _dstT;
            int sw = _srcR - _srcL;
            int sh = _srcB - _srcT;

            // The derived Graphics is clipped to the destination rectangle and has its origin at
            // its top-left corner, so anything drawn outside the rectangle is cut off.
            Graphics gr = _gr.create(_dstL, _dstT, dw, dh);
            if ((dw == sw) && (dh == sh)) {
                // With equal sizes, the whole image is drawn shifted so that the source corner
                // lands on the new origin, and the clip keeps only the source window.
                gr.drawImage(_img, -_srcL, -_srcT, _io);
            } else {
                // Scale factors from source to destination; dw 100 and sw 50 give kx 2.0.
                double kx = ((double) dw) / ((double) sw);
                double ky = ((double) dh) / ((double) sh);
                // The whole image is scaled and shifted. With srcL 20 and kx 2.0 it starts at x
                // -40, and a 200-pixel-wide image is drawn 400 wide, so the scaled source window
                // fills the clip.
                gr.drawImage(_img,
                             (int) (-_srcL * kx),
                             (int) (-_srcT * ky),
                             (int) (_img.getWidth(_io) * kx),
                             (int) (_img.getHeight(_io) * ky), _io);
            }
            // Only the derived Graphics is disposed; the caller's _gr stays usable.
            gr.dispose();
        }
    }


    /**
    * 画折线.
    */
    public static void drawPolyline(Graphics                in_gr,
                                          int[] in_xPoints,
                                          int[] in_yPoints,
                                          int          in_nPoints) {
        try {
            // Older runtimes without drawPolyline fall into the catch below.
            in_gr.drawPolyline(in_xPoints, in_yPoints, in_nPoints);
            return;
        } catch (NoSuchMethodError e) {

            // 回退：逐段画线
            for (int i = 1; i < in_nPoints; i++) {
                // Joins each point to the previous one, so n points give n-1 segments and fewer
                // than two points draw nothing. Both arrays need at least in_nPoints entries.
                in_gr.drawLine(in_xPoints[i - 1], in_yPoints[i - 1], in_xPoints[i],
                               in_yPoints[i]);
            }
            return;
        }
    }


    /**
     * 格式化浮点为普通的显示（默认精度）.
     * 例如 1.2345 -> 1.23
     */
    public static String formatDouble(double _dval) {
        // Two decimals with a dot separator.
        return formatDouble(_dval, 2, true);
    }


    /**
      * 格式化浮点为普通的显示（指定精度）.
      * <p>
      * 注意：该方法会四舍五入
      * 例如
      *      -> format(1.99999, 2)  ->  2.00
      *      -> format(1.91, 2)     ->  1.91
      * </p>
      *
      * @param _dval Input <code>double</code> value for formating.
      * @param _prec Required number precission. Values less than zero
      *              return <code>null</code>.
      */
     public static String formatDouble(double _dval, int _prec) {
         // Always uses a dot separator.
         return formatDouble(_dval,_prec,true);
    }


    /**
       * 用<code>double</code>格式化.
       * 详情请参阅
       * <code>formatDouble</code>.
       */
      public static String formatDouble(double _dval,
                                              int    _prec,
                                              boolean _dot) {

          // 快速参数测试
          //
          if (_prec < 0) {
              // A negative precision is rejected before any formatting.
              return null;
          }

          String ret = null;
          int    idx     =  -1;

          // Double.toString switches to E notation for magnitudes below 1e-3 or from 1e7 upward.
          // Only the plain form goes through the digit rebuilding below; idx keeps the exponent
          // position for the other branch.
          ret = Double.toString(_dval);

          // 科学计数法检查.
          // 例如 1.0E-3, 需单独处理.
          //
          if (((idx = ret.indexOf("E")) <= -1) &&
              ((idx = ret.indexOf("e")) <= -1)) {

              ret = null;

              // 计算分隔符
              String delim = _dot? "." : ",";

              // 计算乘法器 (10^_prec)
              long mply = 1;
              // mply becomes 10^_prec, for example 100 for two digits. A long holds this only up
              // to 18 digits.
              for (int i = 0; i < _prec; i++) {
                  mply *= 10;
              }

              // Adding sign/2 before truncating toward zero rounds half away from zero for both
              // signs.
              long sign = _dval < 0.0? -1 : 1;
            long ipart;
            String ssign;
            long fpart;
            String fpartStr;
            String fpartStr1;

            // 快速测试-没有小数部分
            //
            if (_prec == 0) {

                // 四舍五入到整数
                ipart = (long) (_dval + sign / 2.0);
                // With no fraction digits, 2.5 becomes 3 and -2.5 becomes -3, with no separator.
                return Long.toString(ipart);
            }

            // 计算整数部分
            //
            ipart = (long) _dval;

            // 计算符号
            //
            ssign = _dval < 0.0? "-" : "";

            // ipart becomes the magnitude, and the minus sign is printed separately through ssign,
            // so -0.5 with two digits still shows "-0.50".
            ipart *= sign;

            // 计算小数部分
            //
            fpart = ((long) (_dval * mply + sign / 2.0) * sign) -
                ipart * mply;
            // Keeps the digit string free of a minus sign.
            if (fpart < 0) {
                fpart = -fpart;
            }

            // 计算小数部分的字符串.
            // 需要时补前导零或裁切.
            //
            fpartStr  = Long.toString(fpart);
            // The digits of mply without the leading 1 give exactly _prec zeros, such as "00", and
            // serve as the padding source.
            fpartStr1 = Long.toString(mply).substring(1);
            // Positive idx means the fraction has fewer digits than _prec; negative means rounding
            // carried into a new digit.
            idx       = fpartStr1.length() - fpartStr.length();

            // For example, 1.05 at two digits gives fpart 5, idx 1 and the string "05", so the
            // result is "1.05".
            if (idx > 0) {

                // 左补零: total digits < _prec
                fpartStr = fpartStr1.substring(0, idx) + fpartStr;
            } else if (idx < 0) {

                // 舍入进位:  1.9999 to format(*, 2)
                // 裁切首位并进位到整数部分.
                fpartStr = fpartStr.substring(1);
                // For example, 1.99999 at two digits gives fpart 100. The leading "1" is dropped,
                // leaving "00", and the integer part becomes 2, so the result is "2.00". fpart
                // never exceeds mply, so one cut is enough.
                ipart    = ipart + 1;
            }

            // The separator is "," when _dot is false.
            ret = ssign + ipart + delim + fpartStr;
            return ret;
        }
        else
        {

            // 科学计数法：格式化尾数部分，保留指数部分
            //
            String dPart = ret.substring(0,idx);
            // ePart keeps the "E" and the signed exponent unchanged.
            String ePart = ret.substring(idx,ret.length());
            // The mantissa is reparsed and formatted at half the precision. For example,
            // 1.23456E-5 at four digits gives "1.23" plus "E-5", and precision 1 gives an integer
            // mantissa. The mantissa has a magnitude of at least 1 and below 10, so the nested
            // call always takes the plain branch.
            double dv    = Double.valueOf(dPart).doubleValue();

              // 嵌套调用，尾数精度减半
              //
              dPart = formatDouble(dv, _prec >>> 1, _dot);

              return dPart + ePart;
        }
    }


    /**
     * 格式化浮点为普通的显示（默认精度）.
     * 例如 1.2345 -> 1.23
     */
    public static String formatFloat(float _fval) {
        return formatFloat(_fval, 2, true);
    }


    /**
     * 格式化浮点为普通的显示（指定精度）.
     * <p>
     * 注意：该方法会四舍五入
     * 例如
     *      -> format(1.99999, 2)  ->  2.00
     *      -> format(1.91, 2)     ->  1.91
     * </p>
     *
     * @param _fval Input <code>float</code> value for formating.
     * @param _prec Required number precission. Values less than zero
     *              return <code>null</code>.
     */
    public static String formatFloat(float _fval, int _prec) {
        return formatFloat(_fval,_prec,true);
    }


    /**
    * 用<code>float</code>格式化.
    * 详情请参阅 <code>formatDouble</code>.
    */
    public static String formatFloat(float _fval,
                                           int   _prec,
                                           boolean _dot) {

        // 快速参数测试
        //
        if (_prec < 0) {
            return null;
        }

        String ret = null;
        int    idx     =  -1;

        // Float.toString uses the same E-notation thresholds as Double.toString, so the branch
        // choice matches formatDouble.
        ret = Float.toString(_fval);

        // 科学计数法检查
        // 例如 1.0E-3, 需单独处理.
        //
        if (((idx = ret.indexOf("E")) <= -1) &&
              ((idx = ret.indexOf("e")) <= -1)) {

              ret = null;

              // 计算分隔符
              String delim = _dot? "." : ",";

              // 计算乘法器 (10^_prec)
              int mply = 1;
              // An int multiplier overflows once prec exceeds 9.
              for (int i = 0; i < _prec; i++) {
                  mply *= 10;
              }

              // Same rounding scheme as formatDouble, but with int parts, so integer parts beyond
              // int range do not fit.
              int sign = _fval < 0.0F? -1 : 1;
            int ipart;
            String ssign;
            long fpart;
            String fpartStr;
            String fpartStr1;

            // 快速测试-没有小数部分
            //
            if (_prec == 0) {

                // 四舍五入到整数
                ipart = (int) (_fval + sign / 2.0F);
                // For example, 2.5F gives 3 and -2.5F gives -3.
                return Integer.toString(ipart);
            }

            // 计算整数部分
            //
            ipart = (int) _fval;

            // 计算符号
            //
            ssign = _fval < 0.0F? "-" : "";

            // ipart becomes the magnitude, and the sign is carried separately by ssign.
            ipart *= sign;

            // 计算小数部分
            //
            fpart = ((long) (_fval * mply + sign / 2.0F) * sign) -
                (long) ipart * mply;
            if (fpart < 0) {
                fpart = -fpart;
            }

            // Compute formated deciaml part with possible need to cut with
            // prefix processing when needed.
            //
            fpartStr  = Long.toString(fpart);
            // Gives _prec zeros, used for left padding exactly as in formatDouble.
            fpartStr1 = Integer.toString(mply).substring(1);
            idx       = fpartStr1.length() - fpartStr.length();

            if (idx > 0) {

                // 左补零: total digits < _prec
                fpartStr = fpartStr1.substring(0, idx) + fpartStr;
            } else if (idx < 0) {

                // 舍入进位:  1.9999 to format(*, 2)
                // 裁切首位并进位到整数部分.
                fpartStr = fpartStr.substring(1);
                // Carry case: the extra leading digit is cut and the integer part is incremented,
                // as in formatDouble.
                ipart    = ipart + 1;
            }

            ret = ssign + ipart + delim + fpartStr;
            return ret;
        }
        else
        {
            // 科学计数法：格式化尾数部分，保留指数部分
            //
              String dPart = ret.substring(0,idx);
              String ePart = ret.substring(idx,ret.length());
              // The mantissa is reformatted at _prec >>> 1 digits, and the exponent text is
              // appended unchanged.
              float  fv    = Float.valueOf(dPart).floatValue();

              // 嵌套调用，尾数精度减半
              //
              dPart = formatFloat(fv, _prec >>> 1, _dot);

              return dPart + ePart;
        }
    }


    /**
     * 通过裁切 <code>java.awt.Image</code> 创建 <code>java.awt.Image</code>.
     * Any croping is same like croping in ROI for graphics images.
     */
    public static Image imageCrop(Component in_comp,
                                        Image in_img,
                                        int    in_x,
                                        int    in_y,
                                        int    in_w,
                                        int    in_h) {
        Image res = null;

        try {

            // Initialize PixelGrabber image ROI processing engine
            int[] pix = new int[in_w * in_h];
            // Copies the w-by-h rectangle at (in_x, in_y) into pix as default-RGB ints, row by row
            // with a stride of in_w.
            PixelGrabber pg = new PixelGrabber(in_img,
                                               in_x,
                                               in_y,
                                               in_w,
                                               in_h,
                                               pix,
                                               0,
                                               in_w);

            // Grab selected pixels
            pg.grabPixels();

            // Create a new croped image
            res = in_comp.createImage(new MemoryImageSource(in_w,
                    in_h,
                    pix,
                    0,
                    in_w));
        } catch (InterruptedException e) {}

        // Null if the wait was interrupted.
        return res;
    }


    /**
     * 从指定的文件加载一张图片.
     * @param _comp Component which loading a image from file.
     * @param _file File where from load an image.
     */
    public static Image loadImage(Component _comp, String _file) {
        Image ret = null;

        // A missing component or file name yields null without touching AWT.
        if ((_comp == null) || (_file == null)) {
            return ret;
        }

        // 获取工具包
        Toolkit tk = _comp.getToolkit();
        // Falls back to the default toolkit when the component supplies none.
        if (tk == null) {

            // 获取一个缺省的工具包
            tk = Toolkit.getDefaultToolkit();
            if (tk == null) {

                // 无可用工具包
                return ret;
            }
        }
        Image img = tk.getImage(_file);
        if (img != null) {

            // 等待图片被加载
            MediaTracker mt = new MediaTracker(_comp);
            // Registers the image under tracker id 0 and blocks until it has loaded or failed. A
            // load error or an interrupt leaves ret null.
            mt.addImage(img, 0);
            try {
                mt.waitForID(0);
                if (!mt.isErrorID(0)) {
                    ret = img;
                }
            } catch (InterruptedException e) {}
        }
        return ret;
    }


    /**
     * 从指定的<code>URL</code>加载一张图片.
     *
     * @param _comp Component which loading a image from file.
     * @param _url Image <code>URL</code> where from load an image.
     */
    public static Image loadImage(Component _comp, URL _url) {
        Image ret = null;

        if ((_comp == null) || (_url == null)) {
            return ret;
        }

        Image img = null;

        // Inside an applet, the image is fetched through Applet.getImage; any exception there
        // prints a message and returns null.
        if (_comp instanceof Applet) {
            try {

                // Use Applet.getImage()
                img = ((Applet) _comp).getImage(_url);
            } catch (Exception e) {
                System.out.println("Exception Bad path .......");
                return null;
            }
        } else {

            // 获取工具包
            Toolkit tk = _comp.getToolkit();
            if (tk == null) {

                // 获取一个缺省的工具包
                tk = Toolkit.getDefaultToolkit();
                if (tk == null) {

                    // 无可用工具包
                    return ret;
                }
            }
            // Outside an applet, the toolkit is chosen with the same fallback as the file loader.
            img = tk.getImage(_url);
        }

        if (img != null) {

            // 等待图片被加载
            MediaTracker mt = new MediaTracker(_comp);
            // Same blocking wait as the file loader: an image is returned only when tracker id 0
            // reports no error.
            mt.addImage(img, 0);
            try {
                mt.waitForID(0);
                if (!mt.isErrorID(0)) {
                    ret = img;
                }
            } catch (InterruptedException e) {}
        }
        return ret;
    }


    /**
     * 从指定的<code>URL</code>和文件路径加载一张图片
     *
     * @param _comp Component which loading a image from file.
     * @param _url Image <code>URL</code> where from load an image.
     * @param _path Path to file with image.
     */
    public static Image loadImage(Component _comp,
                                        URL _url,
                                        String _path) {
        Image ret = null;

        try {
            // _path is resolved against _url, so a base ending in a directory plus "a.gif" names
            // that file inside it. A null base makes _path parse as an absolute URL.
            URL url = new URL(_url, _path);
            ret = loadImage(_comp, url);
        } catch (MalformedURLException e) {
            // A path that cannot form a URL prints a message and yields null.
            System.out.println("Exception Bad path .......");
            return null;
        }

        return ret;
    }


    /**
    * 标准HTML颜色 <code>#RRGGBB</code>分析.
    * 例如：#FF33C0 将被转换成 RGB(0xFF, 0x33, 0xC0) 的不透明颜色
    * @return 返回解析的颜色，当转换是不成功时返回空
    */
    public static Color parseHTMLColor(String _htmlColor) {
        Color ret = null;

        // Only the exact seven-character "#RRGGBB" form is accepted; short forms and names return
        // null.
        if ((_htmlColor == null) || (_htmlColor.length() != 7) ||
                (_htmlColor.charAt(0) != '#')) {
            return ret;
        }

        // 不透明的 alpha 通道
        int argb = 0xFF000000;

        // Each of the six hex digits is parsed in turn, and the first invalid one aborts with
        // null.
        for (int i = 1; i < 7; i++) {
            int comp = parseHexChar(_htmlColor.charAt(i));
            if (comp < 0) {
                return null;
            }
            // The shift is 4*(7-i)-4, so digits 1..6 land at bits 20, 16, 12, 8, 4 and 0. For
            // example, "#FF33C0" builds 0xFFFF33C0.
            argb |= (comp << (((7 - i) << 2) - 4));
        }

        // Color(int) takes the low 24 bits as RGB and makes the colour opaque.
        ret = new Color(argb);
        return ret;
    }


    /**
      * 解析HEX characters   {0 .. 9 A .. F}.
      *
      * @return 如果无效返回<code>-1</code>
      *         如果有效返回<code>[0..F] <= {0..15}</code>
      */
     public static int parseHexChar(char _hexChar) {
         // Accepts both upper- and lower-case letters, and any other character maps to -1.
         switch (_hexChar) {
             case '0': {
                 return 0;
             }
             case '1': {
                 return 1;
             }
             case '2': {
                 return 2;
             }
             case '3': {
                 return 3;
             }
             case '4': {
                 return 4;
             }
             case '5': {
                 return 5;
             }
             case '6': {
                 return 6;
             }
             case '7': {
                 return 7;
             }
             case '8': {
                 return 8;
             }
             case '9': {
                 return 9;
             }
             case 'A':
             case 'a': {
                 return 10;
             }
             case 'B':
             case 'b': {
                 return 11;
             }
             case 'C':
             case 'c': {
                 return 12;
             }
             case 'D':
             case 'd': {
                 return 13;
             }
             case 'E':
             case 'e': {
                 return 14;
             }
             case 'F':
             case 'f': {
                 return 15;
             }
             default: {
                 return -1;
             }
        }
    }


    /**
     * 返回当前激活的浏览器的标识码.
     * @return 激活的浏览器的标识码,
     *         可以是
     *         <code>BROWSER_UNKNOWN</code>,
     *         <code>BROWSER_IE</code>,
     *         <code>BROWSER_NETSCAPE</code> or
     *         <code>BROWSER_APPLETVIEWER</code>.
     */
    public static int sysInfoGetBrowser() {
        // The value is fixed when the class loads and does not change afterwards.
        return browserFlag;
    }


    /**
    * Return OS identification flag.
    * @return JVM Active OS identification flag.
    * Can be
    * <code>OS_UNKNOWN</code>,
    * <code>OS_WINDOWS</code>,
    * <code>OS_WINDOWS_31</code>,
    * <code>OS_WINDOWS_95</code>,
    * <code>OS_WINDOWS_NT</code>,
    * <code>OS_MACOS</code>,
    * <code>OS_SUNOS</code> or
    * <code>OS_SOLARIS</code>.
    */
    public static int sysInfoGetOS() {
        // Fixed at class load; the Windows 3.1, 95 and NT codes are returned instead of the
        // generic Windows code when the name matched them.
        return osFlag;
    }


    /**
     * 当Java以AppletViewer模式运行时，标志被启用.
     */
    public static boolean sysIsAppletViewer() {
        // True only when the vendor string matched "Sun" or "Symantec".
        return browserFlag == BROWSER_APPLETVIEWER;
    }


    /**
    * 当Java以MS Internet Explorer applet模式运行时，标志被启用.
    */
    public static boolean sysIsIE() {
        return browserFlag == BROWSER_IE;
    }


    /**
     * 当Java运行在MacOS操作系统上时标志被启用.
     */
    public static boolean sysIsMacOS() {
        return osFlag == OS_MACOS;
    }


    /**
    * 当Java以Netscape Navigator applet模式运行时，标志被启用.
    */
    public static boolean sysIsNetscape() {
        return browserFlag == BROWSER_NETSCAPE;
    }


    /**
     * 当Java运行在Sun Microsystem的Solaris操作系统上时，标志被启用.
     */
    public static boolean sysIsSolaris() {
        // OS_SOLARIS equals OS_SUNOS, so this and sysIsSunOS always return the same answer.
        return osFlag == OS_SOLARIS;
    }


    /**
      * 当Java运行在Sun Microsystem的SunOS操作系统上时，标志被启用.
      */
     public static boolean sysIsSunOS() {
         return osFlag == OS_SUNOS;
    }


    /**
     * 当Java运行在Microsoft Windows OS操作系统时，标志被启用.
     */
    public static boolean sysIsWindows() {
        // Any of the four Windows codes counts, so a refined version still reports Windows here.
        return (osFlag == OS_WINDOWS) || (osFlag == OS_WINDOWS_31) ||
                (osFlag == OS_WINDOWS_95) || (osFlag == OS_WINDOWS_NT);
    }


    /**
    * 当Java运行在Microsoft Windows 3.1OS操作系统时，标志被启用.
    */
    public static boolean sysIsWindows31() {
        return osFlag == OS_WINDOWS_31;
    }


    /**
    * Flag is enabled when Java runtime engine runs on Microsoft Windows 95 OS.
    */
    public static boolean sysIsWindows95() {
        return osFlag == OS_WINDOWS_95;
    }


    /**
    * 当Java运行在Microsoft Windows NT OS时，标志被启用.
    */
    public static boolean sysIsWindowsNT() {
        return osFlag == OS_WINDOWS_NT;
    }
}
