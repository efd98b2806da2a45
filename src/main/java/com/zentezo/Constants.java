package com.zentezo;

/**
 * <p>
 * 通用定义
 * 
 */
public interface Constants
{	
	//消息校验模式-非空校验
	public static final int VERIFY_TYPE_NOT_NULL = 1;
	//消息校验模式-仅校验指定字段
	public static final int VERIFY_TYPE_SPECIFIED = 2;
	//消息校验模式-校验字段不存在
	public static final int VERIFY_TYPE_NOT_PRESENT = 3;
	//消息校验模式-仅校验格式
	public static final int VERIFY_TYPE_FORMAT = 4;
	
	/** 消息最大长度 */
	public static final int MAX_MSG_LEN = 8192;
	/** 从队列中查找匹配的消息时所允许的最长时间 */
	public static final int MAX_MSG_MATCH_TIME = 5000;
	/** 匹配消息时，两次查找之间所等待的时间 */
	public static final int MAX_MSG_MATCH_LOOP_TIME = 500;
	/** backlog配置用Key */
	public static final String PROP_BACKLOG = "MaxConnection";
	/** 代理服务器IP地址Key */
	public static final String PROP_TCP_PROXY_IP = "TcpSrvIP";
	/** 代理服务器端口Key */
	public static final String PROP_TCP_PROXY_PORT = "TcpSrvPort";
	/** HTTP代理服务器IP地址Key */
	public static final String PROP_HTTP_PROXY_IP = "HttpSrvIP";
	/** HTTP代理服务器端口Key */
	public static final String PROP_HTTP_PROXY_PORT = "HttpSrvPort";
	/** 维护服务器(测试工具服务器)端口key */
	public static final String PROP_MAN_SERVER_PORT = "MaintenSrvPort";

	/** 代理服务器命令标识：创建 */
	public static final byte PROXY_CMD_CREATE = 1;
	/** 代理服务器命令标识：关闭 */
	public static final byte PROXY_CMD_CLOSE = 2;
	/** 代理服务器命令标识：消息 */
	public static final byte PROXY_CMD_MSG = 3;
	/** 代理服务器命令标识：响应 */
	public static final byte PROXY_CMD_RESP = 4;
	/** 代理服务器命令标识：性能测试客户端开始 */
	public static final byte PROXY_CMD_PERF_START = 5;
	/** 代理服务器命令标识：性能测试客户端停止 */
	public static final byte PROXY_CMD_PERF_STOP = 6;
	/** 代理服务器命令标识：性能测试客户端重启 */
	public static final byte PROXY_CMD_PERF_RESTART = 7;
	/** 代理服务器命令标识：查询信息 */
	public static final byte PROXY_CMD_QUERY_INFO = 8;
	
	/** 代理服务器命令响应标识：成功 */
	public static final byte PROXY_STATUS_SUCCESS = 0;
	/** 代理服务器命令响应标识：失败 */
	public static final byte PROXY_STATUS_FAIL = 1;
	
	/** 代理服务器命令信息字段ID:对端IP地址 */
	public static final byte PROXY_TAG_PEERIP = 1;
	/** 代理服务器命令信息字段ID:客户端名称 */
	public static final byte PROXY_TAG_CLIENT_NAME = 2;
	
	/** Tcp/Ip类型服务器类型值：DSMPClient */
	public static final byte TCP_SERVER_TYPE_DSMP = 1;
	/** Http类型服务器类型值：DSMP */
	public static final byte HTTP_SERVER_TYPE_DSMP = 2;
	/** Tcp/Ip类型服务器类型值：CMPP */
	public static final byte TCP_SERVER_TYPE_CMPP = 3;
	/** Http类型服务器类型值：BOSS */
	public static final byte HTTP_SERVER_TYPE_BOSS = 4;
	/** Http类型服务器类型值：MM7 */
	public static final byte HTTP_SERVER_TYPE_MM7 = 5;
	/** Tcp/Ip类型服务器类型值：Component */
	public static final byte TCP_SERVER_TYPE_COMP = 6;
	/** Http类型服务器类型值：Component */
	public static final byte HTTP_SERVER_TYPE_COMP = 7;
	/** Http类型服务器类型值：URL ENCODED BOSS */
	public static final byte HTTP_SERVER_TYPE_URL_ENCODED_BOSS = 8;
	/** Tcp/Ip类型服务器类型值：DCC */
	public static final byte TCP_SERVER_TYPE_DCC = 9;
	/** Tcp/Ip类型服务器类型值：MOBILE SIM */
	public static final byte TCP_SERVER_TYPE_MOBILE = 10;
	/** Tcp/Ip类型服务器类型值：MSIM */
	public static final byte TCP_SERVER_TYPE_MSIM = 11;
	/** Http类型服务器类型值：MSIM */
	public static final byte HTTP_SERVER_TYPE_MSIM = 12;
	/** Http类型服务器类型值：MExpress */
	public static final byte HTTP_SERVER_TYPE_MEXPRESS = 13;
	/** Http类型服务器类型值：MExpress Bp */
	public static final byte HTTP_SERVER_TYPE_MEXPRESS_BP = 14;
	
	/** 默认时间格式 */
	public static final String DEF_TIME_FORMAT = "yyyyMMddHHmmss";
	/** 默认执行用户 */
	public static final String DEF_EXEC_USER = "DefaultUser";

	/* Start--- 文件操作相关常量定义 */

	/** 操作系统相关的分隔符 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	/** XML编码前缀 */
	public static final String XML_ENCODING_PREFIX = "<?xml version='1.0' encoding='";	
	
	/** 回车换行字符串 */
	public static final String CRLF = "\r\n"; 
	/** 回车字符串 */
	public static final String CR = "\r";
	/** 换行字符串 */
	public static final String LF = "\n";
	/** 空格字符串 */
	public static final String SP = " ";
	/** 冒号字符串 */
	public static final String COLON = ":";
	/** 斜杠字符串 */
	public static final String BACK_SLASH = "/";
	/** 反斜线字符串 */
	public static final String SLASH = "\\";

	/* End--- 文件操作相关常量定义 */ 

	/** FTP根目录(FTP_ROOT_PATH)配置Key */
	public static final String PROP_FTP_ROOT_PATH = "FtpRootPath";
	/** 资源库数据库URL配置Key */
	public static final String PROP_RES_DB_URL = "ResDBUrl";
	/** 资源库数据库用户名配置Key */
	public static final String PROP_RES_DB_USERNAME = "ResDBUser";
	/** 资源库数据库口令配置Key */
	public static final String PROP_RES_DB_PASSWORD = "ResDBPassword";
	/** 数据库连接池最大连接数配置Key */
	public static final String PROP_CON_MAX_POOL_SIZE = "DBMaxPoolSize";
	/** 数据库连接池最小连接数配置Key */
	public static final String PROP_CON_MIN_POOL_SIZE = "DBMinPoolSize";
	/** 数据库连接池初始连接数配置Key */
	public static final String PROP_CON_INITIAL_POOL_SIZE = "DBInitPoolSize";
	/** 数据库连接超时配置Key */
	public static final String PROP_CON_TIMEOUT = "ConnectionTimeout";

	/** 测试通过 */
	public static final String RESULT_PASS = "Pass";
	/** 测试失败 */
	public static final String RESULT_FAIL = "Fail";
	
	/** MM业务协议版本 */
	public static final String MM_BP_VERSION = "3.0.0";
	
}
