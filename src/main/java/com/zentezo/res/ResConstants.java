/*
 * Groups numeric codes and one string that the resource classes share as constants. As interface
 * fields, each is implicitly public, static and final. Each kind of code uses its own run of
 * numbers, so a value such as 1 appears in several unrelated groups. The type codes are short
 * because values such as 201 and 901 exceed the byte range of -128 to 127.
 */
package com.zentezo.res;

public interface ResConstants
{
	/**
	 * Resource categories run from 1 to 11 with no gaps.
	 */
	byte RES_CATEGORY_SUT = 1;
	byte RES_CATEGORY_SIMU = 2;
	byte RES_CATEGORY_DB = 3;
	byte RES_CATEGORY_MOBILE_NUM = 4;
	byte RES_CATEGORY_SYS_VAR = 5;
	byte RES_CATEGORY_PROTOCOL = 6;
	byte RES_CATEGORY_LOG = 7;
	byte RES_CATEGORY_CDR = 8;
	byte RES_CATEGORY_QUERY = 9;
	byte RES_CATEGORY_REMOTE = 10;
	byte RES_CATEGORY_QTP = 11;
	
	/**
	 * Control types: -1 marks none, and 1 is the only other code.
	 */
	byte RES_CTL_TYPE_NONE = -1;
	byte RES_CTL_TYPE_CLEAR_FILE = 1;

	/* resource type invalid */
	short RES_TYPE_INVALID = -1;

	/* listener resource type */
	short RES_TYPE_LISTENER = 0;

	/* service  resource type */
	short RES_TYPE_APACHE = 1;
	short RES_TYPE_MISCBOSS = 2;
	short RES_TYPE_KERNEL_LOG_SRV = 3;
	short RES_TYPE_BOSS_LOG_SRV = 4;
	short RES_TYPE_FTP_SRV = 5;
	short RES_TYPE_TELNET_SRV = 6;
	short RES_TYPE_CMPP_SRV = 7;
	short RES_TYPE_MM7_HTTP_SRV = 8;
	short RES_TYPE_1862_LOG_SRV = 9;
	short RES_TYPE_WAP_CDR_SRV = 10;
	short RES_TYPE_COMP_LOG_SRV = 11;
	short RES_TYPE_KERNEL_MID_FILE_SRV = 12;
	short RES_TYPE_DCC_SRV = 13;
	short RES_TYPE_FLASH_CDR_SRV = 14;
	short RES_TYPE_QUERY_INTERACT_LOG_SRV = 15;
	short RES_TYPE_ORDER_INTERACT_LOG_SRV = 16;
	short RES_TYPE_DCS_SRV = 17;
	short RES_TYPE_TMP_ORDER_SRV = 18;
	short RES_TYPE_OAM_SRV = 19;
	short RES_TYPE_MSIM_SRV = 20;
	short RES_TYPE_ORDER_RELATION_LOG_SRV = 21;
	short RES_TYPE_MMMO_EXPRESS_LOG_SRV = 22;
	short RES_TYPE_TOGMCC_LOG_SRV = 23;
	short RES_TYPE_CHECK_ACCOUNT_FILE_SRV = 24;
	short RES_TYPE_MEXPRESS_SRV = 25;
	short RES_TYPE_MEXPRESS_BP_SRV = 26;

	/* simulator resource type */
	short RES_TYPE_DSMP_TCP_SIMU = 101;
	short RES_TYPE_DSMP_HTTP_SIMU = 102;
	short RES_TYPE_CMPP_TCP_SIMU = 103;
	short RES_TYPE_BOSS_HTTP_SIMU = 104;
	short RES_TYPE_MM7_HTTP_SIMU = 105;
	short RES_TYPE_DCC_TCP_SIMU = 106;
	short RES_TYPE_MOBILE_TCP_SIMU = 107;
	short RES_TYPE_MSIM_TCP_SIMU = 108;
	short RES_TYPE_MSIM_HTTP_SIMU = 109;
	short RES_TYPE_MEXPRESS_HTTP_SIMU = 110;
	short RES_TYPE_MM_BP_HTTP_SIMU = 111;

	/* database resource type */
	short RES_TYPE_DB_SRV = 201;
	short RES_TYPE_DB_NAMED_SRV = 202;

	/* QTP resource type */
	short RES_TYPE_QTP_SRV= 203;

	/* mobile test widget type */
	short RES_TYPE_MOBILE_TEST_WIDGET= 805;

	/* mobile emulator type */
	short RES_TYPE_MOBILE_EMULATOR= 901;

	/**
	 * Attachment type codes run from 0 to 8 in sequence.
	 */
	int ATTACH_TYPE_GIF = 0;
	int ATTACH_TYPE_JPG = 1;
	int ATTACH_TYPE_BMP = 2;
	int ATTACH_TYPE_PNG = 3;
	int ATTACH_TYPE_WBMP = 4;
	int ATTACH_TYPE_TXT = 5;
	int ATTACH_TYPE_MID = 6;
	int ATTACH_TYPE_SMIL = 7;
	int ATTACH_TYPE_BINARY = 8;

	/**
	 * Environment name used when a case has no resource group.
	 */
	String DEF_ENV_NAME = "DEFAULT_ENV";

	/**
	 * Each attribute flag pair uses 0 and 1.
	 */
	byte RES_ATTR_NOT_USE_DEFAULT = 0;
	byte RES_ATTR_USE_DEFAULT = 1;

	byte RES_ATTR_TYPE_FIX = 0;
	byte RES_ATTR_TYPE_NO_FIX = 1;

	/* mobile number type */
	byte MOBILE_TYPE_WORLD = 0;
	/**
	 * Mobile number types run from 0 to 2.
	 */
	byte MOBILE_TYPE_SZX = 1;
	byte MOBILE_TYPE_ZONE = 2;
}
