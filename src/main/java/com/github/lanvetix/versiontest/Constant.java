/*
 * Holds app-wide constants: server base addresses, handler codes, user-facing error texts,
 * verification type and status codes, activity name strings, a date pattern and approval status
 * strings. getServerName matches CURRENT_ADDR against the non-production addresses and returns a
 * label for the environment it finds.
 */
package com.github.lanvetix.versiontest;

import android.content.Context;

/**
 * 类名称：Constant
 * 类描述：APP常量公用类
 */
public class Constant {

    public static final boolean isOnCarriAir = true;

    /**
     * 环境参数类型的申明
     */
    static public String getServerName(Context context) {
        // CURRENT_ADDR is a compile-time constant equal to TEST_ADDR even though it is declared
        // earlier, so the second branch matches and returns "(测试)". SERVER_ADDR and SELF_ADDR are
        // never checked, so either one returns an empty string. The context argument is not read.
        if (CURRENT_ADDR.equals(SERVER_PPD_ADDR))
            return "(预生产)";
        else if (CURRENT_ADDR.equals(TEST_ADDR))
            return "(测试)";
        else if (CURRENT_ADDR.equals(rebor_addr))
            return "(old-test)";
        else if (CURRENT_ADDR.equals(DEV_ADDR))
            return "(Dev)";
        else
            return "";
    }

    /*****************服务地址******************/

    public static final String CURRENT_ADDR = Constant.TEST_ADDR; //测试环境
    public static final String SERVER_PPD_ADDR = "https://ppd.carrental.example/";   //预生产的地址
    public static final String SELF_ADDR = "http://192.168.2.111/CarRental/";    //自己的地址
    public static final String SERVER_ADDR = "https://www.carrental.example/";       //正式生产环境的地址
    public static final String DEV_ADDR = "https://dev.carrental.example/";          //DEV开发环境的地址
    public static final String TEST_ADDR = "https://test.carrental.example/";        //测试机地址
    public static final String rebor_addr = "https://oldtest.carrental.example/";
    /**
     * The six handler codes take the distinct values 1 to 6; a new code has to avoid these values
     * to stay distinguishable.
     */
    public static final int HANDLER_OK = 1;
    public static final int HANDLER_FAIL = 2;
    public static final int HANDLER_TYPE_FAIL = 3;
    public static final int HANDLER_TYPE_OK = 4;
    public static final int HANDLER_TYPE_RECOMMIT = 5;
    public static final int HANDLER_LOAD_SPACE_OK = 6;

    // 从服务器获取信息失败
    public static final String GET_DATA_FAILED = "获取数据失败，请稍候重试";
    public static final String GET_DATA_ERR = "网络已断开，请连接后再试";
    //身份信息无法获取
    public static final String GET_AUTH_INFO_DATA_FAILED = "资料不全，请补充资料";


    //身份证类型
    public static final Integer IDENTIENTCARD = 1001;

    //驾照类型
    public static final Integer DRIVERCARD = 1002;

    //信用认证
    public static final Integer CREDITCARD = 1003;


    /**
     * MUL has the same value as STATUS_SECCESS, so a comparison against 0 cannot tell these two
     * apart. These are boxed Integers, so compare them with equals or after unboxing.
     */
    public static final Integer MUL = 0;

    //信息未认证
    public static final Integer IDCARD_NOT_AUTH = -1;

    //认证失败
    public static final Integer IDCARD_FAILD = 1;

    //资料不完整
    public static final Integer IDCARD_IN_COMPLETE = 2;

    //认证成功
    public static final Integer STATUS_SECCESS = 0;

    //等待结果
    public static final Integer STATUS_WAIT = 3;

    /**
     * Equal to the HTTP 200 OK status code.
     */
    public static final int REQ_SUCC = 200;


    public static final String ACTIVITY_MUL = "RenZhengActivity1";
    public static final String ACTIVITY_TE_QUAN = "TeQuanRenZhengActivity1";
    public static final String ACTIVITY_SHEN_FEN = "ShenFenActivity1";
    public static final String ACTIVITY_JIA_ZHAO = "JiaZhaoActivity1";
    public static final String ACTIVITY_JI_GOU = "JiGouActivity";

    /**
     * Date pattern with a four-digit year, month, day, 24-hour hour and minute, and no seconds.
     */
    public static final String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";


    //认证状态
    //初始化的状态
    public static final String APPROVEONE = "0";
    public static final String APPROVETWO = "1";

    public static final String APPROVETHREE = "2";
    /**
     * APPROVING repeats APPROVEONE's "0" and APPROVEERROR repeats APPROVETWO's "1", so string
     * equality cannot separate these pairs.
     */
    public static final String APPROVING = "0";
    public static final String APPROVEERROR = "1";


}
