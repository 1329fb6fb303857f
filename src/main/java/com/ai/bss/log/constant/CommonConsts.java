/*
 * Shared constants: ResponseResult codes and messages, CSV separators, date patterns, organisation
 * type names, charset and content-type strings. systemStartTime is taken when the class is first
 * initialized. Reading only the String constants does not trigger that, because they are inlined
 * at compile time.
 */
package com.ai.bss.log.constant;

public class CommonConsts {

    public static final String RESULT_CODE_SUCCESSFUL = "0";
    public static final String RESULT_CODE_FAILED = "1";
    public static final String RESULT_MSG_SUCCESSFUL = "成功";
    public static final String RESULT_MSG_FAILED = "失败";

    /**
     * Csv文件的字段间分隔符
     */
    public final static String CSV_COLUMN_SEPARATOR = ",";
    /**
     * As a pattern for the regex-based String.split, this must be escaped, since | is a regex
     * metacharacter.
     */
    public final static String CSV_COLUMN_SEPARATOR2 = "|";
    /**
     * Csv文件的行分隔符
     */
    public final static String CSV_RN = "\r\n";

    /**
     * 控制double值的精度 小于这个值视为零
     */
    public static final double EPSILON = 2.2204e-16;






    /**
     * SimpleDateFormat patterns, where MM is the month and mm the minute; the first puts an
     * underscore between date and time.
     */
    public static final String DATE_FORMAT_YYYYMMDD_HHMMSS = "yyyyMMdd_HHmmss";
    public static final String DATE_FORMAT_YYYYMM = "yyyyMM";
    public static final String DATE_FORMAT_YYYYMMDD = "yyyyMMdd";



    public static final String RESULT_MSG_CREATE_CSV_FAILED ="生成csv文件失败";



    public static final String USPA_ORG_TYPE_PLATFORM_ORG = "PLATFORM_ORG";
    public static final String USPA_ORG_TYPE_INDUSTRY_ORG = "INDUSTRY_ORG";
    public static final String USPA_ORG_TYPE_CUSTOMER_ORG = "CUSTOMER_ORG";

    public static final String CHARSET_UTF8 = "UTF-8";

    public static final String HTTP_CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    /**
     * 系统启动时间
     */
    public static final Long systemStartTime = System.currentTimeMillis();


    private CommonConsts() {
    }

}
