/*
 * Holds per-field verification rules for an expected message object and checks a compared object
 * (mfv) against them, throwing ToolException on the first failure. The rules live in four sets and
 * one map: buildFields marks present fields, and the not-null, value, not-present and format
 * collections name the checks to run. Every setter that turns a check on also marks the field
 * present. The protected helpers compare one field at a time in three ways: doVerifyField compares
 * values unconditionally, doVerifyPresentField compares only fields this object marks present, and
 * doVerifySpecifiedField applies the not-present, not-null, value and format rules in that order.
 * List fields go through doVerifyArrayField, which compares nested MsgField elements recursively,
 * in order or by unordered matching, and compares other elements with equals or containsAll; clone
 * gives the copy its own rule collections.
 */
package com.zentezo.msg;

import com.zentezo.log.LogManager;
import com.zentezo.util.FormatValidator;
import com.zentezo.util.ToolException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 
 * 实现两个对象属性的校验，该类对象主要是消息对象和它的字段对象 MsgField对象用于指示Msg对象中哪些字段参与校验，哪些字段不参与<br>
 * 对于数组字段的校验与非数组字段的校验的区别 我们分为存在校验和值指定校验<br>
 * 存在校验是一个泛校验，这种校验出来不关心字段的具体值是什么，而是检查数组是否有指定数量的元素<br>
 * 值指定校验则需要指定某些字段的值必须是某些值<br>
 * 注意： 存在校验与isVerify属性无关，只要有setPresent，就认为存在校验
 * 
 */
@SuppressWarnings("unchecked")
public class MsgField implements Cloneable
{
	/**
	 * 对数组字段进行全面校验的校验类型
	 */
	private static final int VERIFY_TYPE_ALL = 0;
	/**
	 * 对数组字段进行是否匹配指定的数值的校验类型
	 */
	private static final int VERIFY_TYPE_SPECIFIED = 1;// 会对字段值的具体值进行比较
	/**
	 * 对数组字段进行是否存在的校验类型
	 */
	private static final int VERIFY_TYPE_PRESENT = 2;// 不会比较字段的具体值

	// 用于标识参与消息体组包和消息比较的字段名
	/**
	 * 参与消息体组包的字段集合
	 */
	protected HashSet<String> buildFields = new HashSet<String>();

	/**
	 * 参与校验非空操作的字段集合
	 */
	protected HashSet<String> vNotNullFields = new HashSet<String>();

	/**
	 * 参与值校验的字段集合
	 */
	protected HashSet<String> verifyFields = new HashSet<String>();

	/**
	 * 参与校验非存在校验的字段集合
	 */
	protected HashSet<String> vNotPresentFields = new HashSet<String>();

	/**
	 * 按某种格式校验的参与校验的字段集合
	 */
	protected HashMap<String, String> vFormatFields = new HashMap<String, String>();

	/**
	 * 构造函数
	 */
	public MsgField()
	{
	}

	/**
	 * 设置用于标识参与消息体组包和消息比较字段
	 * 
	 * @param field
	 *            字段名
	 * @param present
	 *            参与为true否则为false
	 */
	public void setPresent(String field, boolean present)
	{
		// Only buildFields changes here; the other rule collections are left untouched, so a field
		// set to false can still carry verify rules.
		if (present)
		{
			buildFields.add(field);
		}
		else
		{
			buildFields.remove(field);
		}
	}

	/**
	 * 判断是否参与消息体组包和消息比较字段
	 * 
	 * @param field
	 *            字段名
	 * @return 如果该字段参与消息体组包和消息比较则返回true否则为false
	 */
	public boolean isPresent(String field)
	{
		// Presence is read only from buildFields; assertPresent and assertNotPresent depend on
		// this set alone.
		return buildFields.contains(field);
	}

	/**
	 * 设置该字段是否参与非空操作。 该标志为True，该字段也会参与消息体组包和消息比较
	 * 
	 * @param field
	 *            字段名
	 * @param bVerified
	 *            参与校验Not Null操作为true否则为false
	 */
	public void setVerifyNotNull(String field, boolean bVerified)
	{
		// Turning a rule on adds the field to two sets, but turning it off removes it from one
		// only.
		if (bVerified)
		{
			vNotNullFields.add(field);
			// The helpers assert this field present in mfv before checking non-emptiness, so the
			// rule implies presence on both sides.
			this.setPresent(field, true);// 会进行非空校验的，也会参与到组包操作
		}
		else
		{
			// Only the not-null mark is removed; the field stays in buildFields and still counts
			// as present.
			vNotNullFields.remove(field);
		}
	}

	/**
	 * 设置该字段参与非空校验操作，该字段也会参与消息体组包和消息比较
	 * 
	 * @param field
	 *            字段名
	 */
	public void setVerifyNotNull(String field)
	{
		// Shorthand for enabling the rule; there is no shorthand for disabling it.
		setVerifyNotNull(field, true);
	}

	/**
	 * 设置该字段是否参与校验。 该标志为True，该字段也会参与消息体组包和消息比较
	 * 
	 * @param field
	 *            字段名
	 * @param bVerified
	 *            参与校验操作为true否则为false
	 */
	public void setVerify(String field, boolean bVerified)
	{
		// The value-verify set is the one isVerify reads, and the helpers use it to decide whether
		// to compare values.
		if (bVerified)
		{
			verifyFields.add(field);
			// The field also becomes present so that presence-based checks see it.
			this.setPresent(field, true);// 会进行校验的，也会参与到组包操作
		}
		else
		{
			// As with not-null, clearing the flag leaves the field in buildFields.
			verifyFields.remove(field);
		}
	}

	/**
	 * 设置该字段参与校验操作，该字段也会参与消息体组包和消息比较
	 * 
	 * @param field
	 *            字段名
	 */
	public void setVerify(String field)
	{
		setVerify(field, true);
	}

	/**
	 * 设置该字段是否参与非存在校验。 非存在校验，是指校验改字段在目标对象是否真的不存在。 该标志为True，该字段也会参与消息体组包和消息比较
	 * 
	 * @param field
	 *            字段名
	 * @param bVerified
	 *            参与校验操作为true否则为false
	 */
	public void setVerifyNotPresent(String field, boolean bVerified)
	{
		// The field is marked present in this object while the rule demands it be absent in the
		// compared one; the two sets are read against different objects.
		if (bVerified)
		{
			vNotPresentFields.add(field);
			this.setPresent(field, true);// 会进行校验的，也会参与到组包操作
		}
		else
		{
			// Clearing removes only the not-present rule; presence set earlier stays.
			vNotPresentFields.remove(field);
		}
	}

	/**
	 * 设置该字段参与非存在校验操作，该字段也会参与消息体组包和消息比较
	 * 
	 * @param field
	 *            字段名
	 */
	public void setVerifyNotPresent(String field)
	{
		setVerifyNotPresent(field, true);
	}

	/**
	 * 设置该字段是否按某种格式进行校验。使用FormatValidator对该字段的值进行校验 该标志为True，该字段也会参与消息体组包和消息比较
	 * 
	 * @param field
	 *            ：字段名
	 * @param format
	 *            ：格式标识串，为null表示使用默认格式串
	 * @param bVerified
	 *            ：参与校验操作为true否则为false
	 */
	public void setVerifyFormat(String field, String format, boolean bVerified)
	{
		// A null format is stored as a real map entry, so containsKey still reports the field and
		// the helpers later replace null with their defFormat argument.
		if (bVerified)
		{
			vFormatFields.put(field, format);
			this.setPresent(field, true);// 会进行校验的，也会参与到组包操作
		}
		else
		{
			// Removing the key drops the format rule whatever format was stored.
			vFormatFields.remove(field);
		}
	}

	/**
	 * 设置该字段是否按默认格式进行校验
	 * 
	 * @param field
	 *            ：字段名
	 * @param bVerified
	 *            ：参与校验操作为true否则为false
	 */
	public void setVerifyFormat(String field, boolean bVerified)
	{
		// Passing null means the caller's defFormat will be used when the check runs.
		setVerifyFormat(field, null, bVerified);
	}

	/**
	 * 设置该字段参与按默认格式进行校验的操作，该字段也会参与消息体组包和消息比较
	 * 
	 * @param field
	 *            ：字段名
	 */
	public void setVerifyFormat(String field)
	{
		setVerifyFormat(field, null, true);
	}

	/**
	 * 设置该字段参与按指定格式进行校验的操作，该字段也会参与消息体组包和消息比较
	 * 
	 * @param field
	 *            ：字段名
	 * @param format
	 *            ：格式标识串
	 */
	public void setVerifyFormat(String field, String format)
	{
		// A non-null format stored here takes priority over any defFormat a helper receives.
		setVerifyFormat(field, format, true);
	}

	/**
	 * 查询该字段是否参与校验。注意：本方法没有判断是否存在非空校验，或存在校验。
	 * 
	 * @param field
	 *            字段名
	 * @return <code>true</code>参与校验否则为false
	 */
	public boolean isVerify(String field)
	{
		// Only the value-verify set is consulted; the helpers test vNotNullFields and
		// vFormatFields on their own.
		return verifyFields.contains(field);
	}

	/**
	 * 
	 * 设置所有实体类属性为存在，仅仅重写该方法，逐一setPrecent(xxx,true);
	 *
	 */
	public void setAllPresent(boolean bPresent)
	{

	}

	/**
	 * 判断指定字段是否存在，如果不存在则抛出异常
	 * 
	 * @param fieldName
	 *            ，字段名
	 * @return
	 * @throws ToolException
	 */
	public boolean assertPresent(String fieldName) throws ToolException
	{
		// The helpers call this on the compared object mfv, so the exception names a field that
		// object does not mark present.
		if (!this.isPresent(fieldName))
		{
			throw new ToolException("Message verify error: the '" + fieldName + "' is not present in the message");
		}

		return true;
	}

	/**
	 * 判断指定字段是否不存在，如果存在则抛出异常
	 * 
	 * @param fieldName
	 *            ，字段名
	 * @return
	 * @throws ToolException
	 */
	public boolean assertNotPresent(String fieldName) throws ToolException
	{
		// Used for not-present rules: it fails when the compared object's buildFields contains the
		// field.
		if (this.isPresent(fieldName))
		{
			throw new ToolException("Message verify error: the '" + fieldName
					+ "' is present in the message");
		}

		return true;
	}

	/**
	 * 比较字段，对指定仅指定的字段进行比较 用于消息没有指定需要比较哪些字段，调用方自己知道哪些字段需要比较，按如下方式使用： mfs1.verifyField(mfs2);
	 * mfs1.setXXX("a",true); mfs1.setVerifyNotNull("b"); mfs1.setXXX("c",false);
	 * mfs2.setVerifyNotNull("a"); mfs2.setXXX("b",false); mfs2.setXXX("c",true);
	 * mfs1.verifyFieldSpecified(mfs2); 对mfs1在校验了的字段，即"a","b"进行比较 对mfs2在校验了的字段，即"a","b"进行比较
	 * 
	 * @param obj
	 *            ，要比较校验的字段
	 * @return boolean, 比较结果。
	 * @throws ToolException
	 *             如果目标字段与本字段存在要校验的不匹配的情况
	 */
	public boolean verifyField(MsgField obj) throws ToolException
	{
		// Identity is tested before the null and class checks, so an object compared with itself
		// always passes.
		if (this == obj)
		{
			return true;
		}

		// 目标对象为空
		if (obj == null)
		{
			// A null target is an error rather than a false result, so callers only ever see true
			// or an exception.
			throw new ToolException("Message verify error: the field '" + this.getClass().getSimpleName()
					+ "' is null");
		}
		// 校验类型不匹配
		else if (obj.getClass() != this.getClass())
		{
			// getClass equality is exact: a subclass instance and a parent instance never match,
			// even with equal values.
			throw new ToolException("Message verify error: the field to be verified is not a '"
					+ this.getClass().getName() + "' object, but is a '" + obj.getClass().getName()
					+ "' object");
		}

		// No field values are compared here; value checks happen through the doVerify helpers, one
		// field at a time.
		return true;
	}

	/**
	 * 比较字段，对指定仅指定的字段[存在]进行比较 用于消息没有指定需要比较哪些字段，调用方自己知道哪些字段需要[存在]比较，按如下方式使用：
	 * mfs1.verifyFieldSpecified(mfs2); mfs1.setXXX("a",true);
	 * mfs1.setVerifyNotNull("b"); mfs1.setXXX("c",false);
	 * mfs2.setVerifyNotNull("a"); mfs2.setXXX("b",false); mfs2.setXXX("c",true);
	 * mfs1.verifyFieldSpecified(mfs2);
	 * 对mfs1在校验了的字段，即"a","b"进行比较，如果在本字段是[存在]的字段，则到场比较是一定要！！！！存在目标字段中，无论原字段值是什么
	 * ，到验证时不参与验证。
	 * 对mfs2在校验了的字段，即"a","b"进行比较，如果在本字段是[存在]的字段，则到场比较是一定要！！！！存在目标字段中，无论原字段值是什么，
	 * 到验证时不参与验证。
	 * 
	 * @param obj
	 *            ，要比较校验的字段
	 * @return boolean, 比较结果。
	 * @throws ToolException
	 *             如果目标字段与本字段存在要校验的不匹配的情况
	 */
	public boolean verifySpecifiedField(MsgField obj) throws ToolException
	{
		// In this class the specified variant adds nothing to verifyField, so doVerifyArrayField
		// applies the same identity, null and class checks for every verify type unless an
		// overriding method changes that.
		return verifyField(obj);
	}

	/**
	 * 比较字段，对指定仅指定的字段[存在]进行比较 用于消息没有指定需要比较哪些字段，调用方自己知道哪些字段需要[存在]比较，按如下方式使用：
	 * mfs1.verifyField(mfs2); mfs1.setXXX("a",true);
	 * mfs1.setVerifyNotNull("b"); mfs1.setXXX("c",false);
	 * mfs2.setVerifyNotNull("a"); mfs2.setXXX("b",false); mfs2.setXXX("c",true);
	 * mfs1.verifyFieldSpecified(mfs2);
	 * 对mfs1在校验了的字段，即"a","b"进行比较，如果在本字段是[存在]的字段，则到场比较是一定要！！！！存在目标字段中，无论原字段值是什么
	 * ，到验证时不参与验证。
	 * 对mfs2在校验了的字段，即"a","b"进行比较，如果在本字段是[存在]的字段，则到场比较是一定要！！！！存在目标字段中，无论原字段值是什么，
	 * 到验证时不参与验证。
	 * 
	 * @param obj
	 *            ，要比较校验的字段
	 * @return boolean, 比较结果。
	 * @throws ToolException
	 *             如果目标字段与本字段存在要校验的不匹配的情况
	 */
	public boolean verifyPresentField(MsgField obj) throws ToolException
	{
		// Same fallback as verifySpecifiedField: only identity, null and exact class are checked
		// here.
		return verifyField(obj);
	}

	/**
	 * 约定比较顺序一样，校验并输出异常
	 * 
	 * @throws ToolException
	 */
	protected final void doVerifyField(String fieldName, String expValue, MsgField mfv, String realValue)
			throws ToolException
	{
		// Empty descriptions make formatValDesc add nothing to the message.
		doVerifyField(fieldName, expValue, "", mfv, realValue, "");
	}

	/**
	 * The mfv parameter is not read in this comparison; it only keeps the signature parallel with
	 * the other helpers.
	 */
	protected void doVerifyField(String fieldName, String expValue, String expValDesc, MsgField mfv,
			String realValue, String realValDesc) throws ToolException
	{
		// equals is called on realValue, so realValue must not be null; a null expValue with any
		// non-null realValue fails.
		if (!realValue.equals(expValue))
		{
			// Example: expected "01" and real "1" for field f gives: the expected value of 'f' is
			// '01' but the real value of 'f' is '1'.
			throw new ToolException("Message verify error: the expected value of '" + fieldName
					+ "' is '" + expValue + formatValDesc(expValDesc) + "' but the real value of '" + fieldName
					+ "' is '" + realValue + formatValDesc(realValDesc) + "'");
		}
	}

	/**
	 * 约定比较顺序一样，校验并输出异常 仅校验本字段中存在的字段
	 * 
	 * @param fieldName
	 * @param expValue
	 * @param mfv
	 * @param realValue
	 * @throws ToolException
	 */
	protected final void doVerifyPresentField(String fieldName, String expValue, MsgField mfv,
			String realValue) throws ToolException
	{
		doVerifyPresentField(fieldName, expValue, "", mfv, realValue, "");
	}

	/**
	 * Unlike the specified variant, the only rule read here is presence in this object; the
	 * not-null, value and format sets are ignored.
	 */
	protected void doVerifyPresentField(String fieldName, String expValue, String expValDesc, MsgField mfv,
			String realValue, String realValDesc) throws ToolException
	{
		// Fields this object does not mark present are skipped, so the compared object may hold
		// any value for them.
		if (!this.isPresent(fieldName))
		{
			return;
		}

		// 仅需要校验正好存在的字段
		mfv.assertPresent(fieldName);
		// Runs after the presence assertion, so a field missing from mfv reports as not present
		// rather than as a value mismatch.
		this.doVerifyField(fieldName, expValue, expValDesc, mfv, realValue, realValDesc);
	}

	/**
	 * 约定比较顺序一样，校验并输出异常 主要功能： 1、 判断是否确定存在或不存在 2、 校验格式是否正确的。
	 * 
	 * @param fieldName
	 * @param expValue
	 * @param mfv
	 * @param realValue
	 * @throws ToolException
	 */
	protected final void doVerifySpecifiedField(String fieldName, String expValue, MsgField mfv,
			String realValue) throws ToolException
	{
		this.doVerifySpecifiedField(fieldName, expValue, mfv, realValue, "");
	}

	protected final void doVerifySpecifiedField(String fieldName, String expValue, MsgField mfv,
			String realValue, String defFormat) throws ToolException
	{
		// Both descriptions are empty; defFormat is passed through as the fallback format.
		this.doVerifySpecifiedField(fieldName, expValue, "", mfv, realValue, defFormat, "");
	}

	protected final void doVerifySpecifiedField(String fieldName, String expValue, String expValDesc,
			MsgField mfv, String realValue, String realValDesc) throws ToolException
	{
		// An empty defFormat is passed, so a stored null format is replaced by "" when the check
		// runs.
		this.doVerifySpecifiedField(fieldName, expValue, expValDesc, mfv, realValue, "", realValDesc);
	}

	/**
	 * Order of checks: not-present rule, presence required by any value rule, non-empty, value
	 * equality, then format; the first failure throws and stops the rest.
	 */
	protected void doVerifySpecifiedField(String fieldName, String expValue, String expValDesc,
			MsgField mfv, String realValue, String defFormat, String realValDesc) throws ToolException
	{

		// The not-present check does not return, so the field's other rules still run afterwards.
		if (vNotPresentFields.contains(fieldName))
		{
			mfv.assertNotPresent(fieldName);
		}

		// A field with none of the three value rules, including one with only a not-present rule,
		// returns here without further checks.
		if (this.vNotNullFields.contains(fieldName) || this.isVerify(fieldName)
				|| this.vFormatFields.containsKey(fieldName))
		{
			mfv.assertPresent(fieldName); // 仅检验该字段的要求是不为空，则也需要存在的
		}
		else
		{
			// 不包含在本字段的校验列表中，则返回
			return;
		}

		// Only a zero-length string fails; a string of spaces passes. realValue must be non-null
		// for length() to run.
		if (this.vNotNullFields.contains(fieldName) && realValue.length() == 0)
		{
			throw new ToolException("Message verify error: the value of '" + fieldName + "' is an empty string.");
		}

		if (this.isVerify(fieldName))
		{
			// The value comparison comes before the format check, so a field failing both reports
			// the value mismatch.
			doVerifyField(fieldName, expValue, expValDesc, mfv, realValue, realValDesc);
		}

		if (this.vFormatFields.containsKey(fieldName))
		{
			String format = this.vFormatFields.get(fieldName);
			// Example: setVerifyFormat("f") stores null; if the caller passed defFormat "d", then
			// "d" is used for the check.
			if (format == null)
			{
				format = defFormat;
			}

			// Only the real value is validated against the format; the expected value plays no
			// part.
			FormatValidator.verifyFormat(null, realValue, format);
		}
	}

	/**
	 * 约定比较顺序一样，校验并输出异常
	 * 
	 * @param fieldName
	 * @param expValue
	 * @param mfv
	 * @param realValue
	 * @throws ToolException
	 */
	protected final void doVerifyField(String fieldName, int expValue, MsgField mfv, int realValue)
			throws ToolException
	{
		doVerifyField(fieldName, expValue, "", mfv, realValue, "");
	}

	protected void doVerifyField(String fieldName, int expValue, String expValDesc, MsgField mfv,
			int realValue, String realValDesc) throws ToolException
	{
		// Primitive comparison, so there is no null case; expected 3 and real 4 throws with both
		// numbers unquoted.
		if (realValue != expValue)
		{
			throw new ToolException("Message verify error: the expected value of '" + fieldName
					+ "' is " + expValue + formatValDesc(expValDesc) + " but the real value of '" + fieldName
					+ "' is " + realValue + formatValDesc(realValDesc));
		}
	}

	/**
	 * 约定比较顺序一样，校验并输出异常
	 * 
	 * @param fieldName
	 * @param expValue
	 * @param mfv
	 * @param realValue
	 * @throws ToolException
	 */
	protected final void doVerifyPresentField(String fieldName, int expValue, MsgField mfv, int realValue)
			throws ToolException
	{
		doVerifyPresentField(fieldName, expValue, "", mfv, realValue, "");
	}

	protected void doVerifyPresentField(String fieldName, int expValue, String expValDesc, MsgField mfv,
			int realValue, String realValDesc) throws ToolException
	{
		// Same skip rule as the String version: fields absent from this object are not compared.
		if (!this.isPresent(fieldName))
		{
			return;
		}

		// 仅需要校验正好存在的字段
		mfv.assertPresent(fieldName);
		this.doVerifyField(fieldName, expValue, expValDesc, mfv, realValue, realValDesc);
	}

	/**
	 * 约定比较顺序一样，校验并输出异常
	 * 
	 * @param fieldName
	 * @param expValue
	 * @param mfv
	 * @param realValue
	 * @throws ToolException
	 */
	protected final void doVerifySpecifiedField(String fieldName, int expValue, MsgField mfv, int realValue)
			throws ToolException
	{
		this.doVerifySpecifiedField(fieldName, expValue, "", mfv, realValue, "");
	}

	/**
	 * Unlike the String version there is no empty check and no format check, so a field marked
	 * only not-null or format is just asserted present in mfv.
	 */
	protected void doVerifySpecifiedField(String fieldName, int expValue, String expValDesc, MsgField mfv,
			int realValue, String realValDesc) throws ToolException
	{
		if (vNotPresentFields.contains(fieldName))
		{
			mfv.assertNotPresent(fieldName);
		}

		// Entering this branch requires any one of the three rules; the value comparison below
		// still needs the verify set.
		if (this.vNotNullFields.contains(fieldName) || this.isVerify(fieldName)
				|| this.vFormatFields.containsKey(fieldName))
		{
			mfv.assertPresent(fieldName); // 仅检验该字段的要求是不为空，则也需要存在的
		}
		else
		{
			// 不包含在本字段的校验列表中，则返回
			return;
		}

		if (this.isVerify(fieldName))
		{
			doVerifyField(fieldName, expValue, expValDesc, mfv, realValue, realValDesc);
		}
	}

	/**
	 * 约定比较顺序一样，校验并输出异常
	 * 
	 * @param fieldName
	 * @param expValue
	 * @param mfv
	 * @param realValue
	 * @throws ToolException
	 */
	protected final void doVerifyField(String fieldName, long expValue, MsgField mfv, long realValue)
			throws ToolException
	{
		doVerifyField(fieldName, expValue, "", mfv, realValue, "");
	}

	protected void doVerifyField(String fieldName, long expValue, String expValDesc, MsgField mfv,
			long realValue, String realValDesc) throws ToolException
	{
		// Compared as long values; the int overloads do not widen to reach this one because each
		// has its own exact signature.
		if (realValue != expValue)
		{
			throw new ToolException("Message verify error: the expected value of '" + fieldName
					+ "' is " + expValue + formatValDesc(expValDesc) + " but the real value of '" + fieldName
					+ "' is " + realValue + formatValDesc(realValDesc));
		}
	}

	/**
	 * 约定比较顺序一样，校验并输出异常
	 * 
	 * @param fieldName
	 * @param expValue
	 * @param mfv
	 * @param realValue
	 * @throws ToolException
	 */
	protected final void doVerifyPresentField(String fieldName, long expValue, MsgField mfv, long realValue)
			throws ToolException
	{
		doVerifyPresentField(fieldName, expValue, "", mfv, realValue, "");
	}

	protected void doVerifyPresentField(String fieldName, long expValue, String expValDesc, MsgField mfv,
			long realValue, String realValDesc) throws ToolException
	{
		if (!this.isPresent(fieldName))
		{
			return;
		}

		// 仅需要校验正好存在的字段
		mfv.assertPresent(fieldName);
		this.doVerifyField(fieldName, expValue, expValDesc, mfv, realValue, realValDesc);
	}

	/**
	 * 约定比较顺序一样，校验并输出异常
	 * 
	 * @param fieldName
	 * @param expValue
	 * @param mfv
	 * @param realValue
	 * @throws ToolException
	 */
	protected final void doVerifySpecifiedField(String fieldName, long expValue, MsgField mfv, long realValue)
			throws ToolException
	{
		this.doVerifySpecifiedField(fieldName, expValue, "", mfv, realValue, "");
	}

	/**
	 * Same flow as the int version: not-present, presence, then value equality; no emptiness or
	 * format check.
	 */
	protected void doVerifySpecifiedField(String fieldName, long expValue, String expValDesc, MsgField mfv,
			long realValue, String realValDesc) throws ToolException
	{
		if (vNotPresentFields.contains(fieldName))
		{
			mfv.assertNotPresent(fieldName);
		}

		if (this.vNotNullFields.contains(fieldName) || this.isVerify(fieldName)
				|| this.vFormatFields.containsKey(fieldName))
		{
			mfv.assertPresent(fieldName); // 仅检验该字段的要求是不为空，则也需要存在的
		}
		else
		{
			// 不包含在本字段的校验列表中，则返回
			return;
		}

		if (this.isVerify(fieldName))
		{
			doVerifyField(fieldName, expValue, expValDesc, mfv, realValue, realValDesc);
		}
	}

	/**
	 * 约定比较顺序一样，校验并输出异常
	 * 
	 * @param fieldName
	 * @param expValue
	 * @param mfv
	 * @param realValue
	 * @throws ToolException
	 */
	protected final void doVerifyField(String fieldName, byte[] expValue, MsgField mfv, byte[] realValue)
			throws ToolException
	{
		doVerifyField(fieldName, expValue, "", mfv, realValue, "");
	}

	protected void doVerifyField(String fieldName, byte[] expValue, String expValDesc, MsgField mfv,
			byte[] realValue, String realValDesc) throws ToolException
	{
		// Arrays.equals treats two null arrays as equal. The message decodes the bytes with the
		// platform charset and trims them only for display; a null array shows as null.
		if (!Arrays.equals(expValue, realValue))
		{
			// Display trimming can hide differences: two arrays that differ only in trailing
			// spaces print the same text while still failing Arrays.equals.
			throw new ToolException("Message verify error: the expected value of '" + fieldName
					+ "' is " + (expValue == null ? null : new String(expValue).trim()) + formatValDesc(expValDesc)
					+ " but the real value of '" + fieldName + "' is " + (realValue == null ? null : new String(realValue).trim())
					+ formatValDesc(realValDesc));
		}
	}

	/**
	 * 约定比较顺序一样，校验并输出异常
	 * 
	 * @param fieldName
	 * @param expValue
	 * @param mfv
	 * @param realValue
	 * @throws ToolException
	 */
	protected final void doVerifyPresentField(String fieldName, byte[] expValue, MsgField mfv,
			byte[] realValue) throws ToolException
	{
		doVerifyPresentField(fieldName, expValue, "", mfv, realValue, "");
	}

	protected void doVerifyPresentField(String fieldName, byte[] expValue, String expValDesc, MsgField mfv,
			byte[] realValue, String realValDesc) throws ToolException
	{
		// Fields not present in this object are skipped before any array comparison.
		if (!this.isPresent(fieldName))
		{
			return;
		}

		// 仅需要校验正好存在的字段
		mfv.assertPresent(fieldName);
		this.doVerifyField(fieldName, expValue, expValDesc, mfv, realValue, realValDesc);
	}

	/**
	 * 约定比较顺序一样，校验并输出异常
	 * 
	 * @param fieldName
	 * @param expValue
	 * @param mfv
	 * @param realValue
	 * @throws ToolException
	 */
	protected final void doVerifySpecifiedField(String fieldName, byte[] expValue, MsgField mfv,
			byte[] realValue) throws ToolException
	{
		this.doVerifySpecifiedField(fieldName, expValue, "", mfv, realValue, "");
	}

	/**
	 * As with int and long, byte arrays get no not-null or format step.
	 */
	protected void doVerifySpecifiedField(String fieldName, byte[] expValue, String expValDesc,
			MsgField mfv, byte[] realValue, String realValDesc) throws ToolException
	{
		if (vNotPresentFields.contains(fieldName))
		{
			mfv.assertNotPresent(fieldName);
		}

		if (this.vNotNullFields.contains(fieldName) || this.isVerify(fieldName)
				|| this.vFormatFields.containsKey(fieldName))
		{
			mfv.assertPresent(fieldName); // 仅检验该字段的要求是不为空，则也需要存在的
		}
		else
		{
			// 不包含在本字段的校验列表中，则返回
			return;
		}

		if (this.isVerify(fieldName))
		{
			doVerifyField(fieldName, expValue, expValDesc, mfv, realValue, realValDesc);
		}
	}

	/**
	 * 约定比较顺序一样，校验并输出异常
	 * 
	 * @param fieldName
	 * @param expValue
	 * @param mfv
	 * @param realValue
	 * @throws ToolException
	 */
	protected final void doVerifyField(String fieldName, ArrayList<?> expValue, MsgField mfv,
			ArrayList<?> realValue) throws ToolException
	{
		// Overloads without orderCared default to true, so lists must match in size and order.
		doVerifyField(fieldName, expValue, "", mfv, realValue, "", true);
	}

	protected final void doVerifyField(String fieldName, ArrayList<?> expValue, MsgField mfv,
			ArrayList<?> realValue, boolean orderCared) throws ToolException
	{
		doVerifyField(fieldName, expValue, "", mfv, realValue, "", orderCared);
	}

	protected final void doVerifyField(String fieldName, ArrayList<?> expValue, String expValDesc,
			MsgField mfv, ArrayList<?> realValue, String realValDesc) throws ToolException
	{
		doVerifyField(fieldName, expValue, expValDesc, mfv, realValue, realValDesc, true);
	}

	protected void doVerifyField(String fieldName, ArrayList<?> expValue, String expValDesc, MsgField mfv,
			ArrayList<?> realValue, String realValDesc, boolean orderCared) throws ToolException
	{
		// VERIFY_TYPE_ALL makes nested MsgField elements compare through verifyField.
		doVerifyArrayField(VERIFY_TYPE_ALL, fieldName, expValue, expValDesc, mfv, realValue, realValDesc,
				orderCared);
	}

	/**
	 * 约定比较顺序一样，校验并输出异常
	 * 
	 * @param fieldName
	 * @param expValue
	 * @param mfv
	 * @param realValue
	 * @throws ToolException
	 */
	protected final void doVerifyPresentField(String fieldName, ArrayList<?> expValue, MsgField mfv,
			ArrayList<?> realValue) throws ToolException
	{
		doVerifyPresentField(fieldName, expValue, "", mfv, realValue, "", true);
	}

	protected final void doVerifyPresentField(String fieldName, ArrayList<?> expValue, MsgField mfv,
			ArrayList<?> realValue, boolean orderCared) throws ToolException
	{
		doVerifyPresentField(fieldName, expValue, "", mfv, realValue, "", orderCared);
	}

	protected final void doVerifyPresentField(String fieldName, ArrayList<?> expValue, String expValDesc,
			MsgField mfv, ArrayList<?> realValue, String realValDesc) throws ToolException
	{
		doVerifyPresentField(fieldName, expValue, expValDesc, mfv, realValue, realValDesc, true);
	}

	protected void doVerifyPresentField(String fieldName, ArrayList<?> expValue, String expValDesc,
			MsgField mfv, ArrayList<?> realValue, String realValDesc, boolean orderCared)
			throws ToolException
	{
		// Presence is asserted for the list field as a whole; each element's checks depend on its
		// own verifyPresentField.
		if (!this.isPresent(fieldName))
		{
			return;
		}

		// 仅需要校验正好存在的字段
		mfv.assertPresent(fieldName);
		// VERIFY_TYPE_PRESENT routes nested MsgField elements through verifyPresentField.
		this.doVerifyArrayField(VERIFY_TYPE_PRESENT, fieldName, expValue, expValDesc, mfv, realValue,
				realValDesc, orderCared);
	}

	/**
	 * 约定比较顺序一样，校验并输出异常
	 * 
	 * @param fieldName
	 * @param expValue
	 * @param mfv
	 * @param realValue
	 * @throws ToolException
	 */
	protected final void doVerifySpecifiedField(String fieldName, ArrayList<?> expValue, MsgField mfv,
			ArrayList<?> realValue) throws ToolException
	{
		doVerifySpecifiedField(fieldName, expValue, mfv, realValue, true);
	}

	protected final void doVerifySpecifiedField(String fieldName, ArrayList<?> expValue, MsgField mfv,
			ArrayList<?> realValue, boolean orderCared) throws ToolException
	{
		doVerifySpecifiedField(fieldName, expValue, mfv, realValue, "", orderCared);
	}

	protected final void doVerifySpecifiedField(String fieldName, ArrayList<?> expValue, MsgField mfv,
			ArrayList<?> realValue, String defFormat) throws ToolException
	{
		doVerifySpecifiedField(fieldName, expValue, mfv, realValue, defFormat, true);
	}

	protected final void doVerifySpecifiedField(String fieldName, ArrayList<?> expValue, MsgField mfv,
			ArrayList<?> realValue, String defFormat, boolean orderCared) throws ToolException
	{
		// Expected and real descriptions default to empty strings before reaching the full
		// overload.
		doVerifySpecifiedField(fieldName, expValue, "", mfv, realValue, defFormat, "", orderCared);
	}

	protected final void doVerifySpecifiedField(String fieldName, ArrayList<?> expValue, String expValDesc,
			MsgField mfv, ArrayList<?> realValue, String realValDesc) throws ToolException
	{
		doVerifySpecifiedField(fieldName, expValue, expValDesc, mfv, realValue, realValDesc, true);
	}

	protected final void doVerifySpecifiedField(String fieldName, ArrayList<?> expValue, String expValDesc,
			MsgField mfv, ArrayList<?> realValue, String realValDesc, boolean orderCared)
			throws ToolException
	{
		this.doVerifySpecifiedField(fieldName, expValue, expValDesc, mfv, realValue, "", realValDesc,
				orderCared);
	}

	protected final void doVerifySpecifiedField(String fieldName, ArrayList<?> expValue, String expValDesc,
			MsgField mfv, ArrayList<?> realValue, String defFormat, String realValDesc) throws ToolException
	{
		// A call without orderCared compares in order.
		this.doVerifySpecifiedField(fieldName, expValue, expValDesc, mfv, realValue, defFormat,
				realValDesc, true);// 默认需要比较顺序
	}

	/**
	 * Same rule order as the String version, with emptiness meaning an empty list and the format
	 * rule applied to each real element.
	 */
	protected void doVerifySpecifiedField(String fieldName, ArrayList<?> expValue, String expValDesc,
			MsgField mfv, ArrayList<?> realValue, String defFormat, String realValDesc, boolean orderCared)
			throws ToolException
	{
		// Checked first and without returning, as in the scalar versions.
		if (vNotPresentFields.contains(fieldName))
		{
			mfv.assertNotPresent(fieldName);
		}

		// Only the three value rules force presence; otherwise the list is not examined.
		if (this.vNotNullFields.contains(fieldName) || this.isVerify(fieldName)
				|| this.vFormatFields.containsKey(fieldName))
		{
			mfv.assertPresent(fieldName); // 仅检验该字段的要求是不为空，则也需要存在的
		}
		else
		{
			// 不包含在本字段的校验列表中，则返回
			return;
		}

		// An empty list fails the not-null rule; realValue itself must not be null.
		if (this.vNotNullFields.contains(fieldName) && realValue.isEmpty())
		{
			throw new ToolException("Message verify error: the value of '" + fieldName + "' is an empty.");
		}

		if (this.isVerify(fieldName))
		{
			// VERIFY_TYPE_SPECIFIED routes nested elements through verifySpecifiedField, which by
			// default does what verifyField does.
			doVerifyArrayField(VERIFY_TYPE_SPECIFIED, fieldName, expValue, expValDesc, mfv, realValue,
					realValDesc, orderCared);
		}

		// 仅当期望值是字符串数组时才做格式校验
		if (this.vFormatFields.containsKey(fieldName))
		{
			String format = this.vFormatFields.get(fieldName);
			// A stored null format falls back to defFormat, as in the String version.
			if (format == null)
			{
				format = defFormat;
			}

			// Only the first expected element decides the element type; with an empty expected
			// list the format check is skipped even if the real list holds strings.
			if (!expValue.isEmpty() && expValue.get(0) instanceof String)
			{
				for (Object v : realValue)
				{
					// Each real element is cast to String, so a non-string element raises
					// ClassCastException instead of a format error.
					FormatValidator.verifyFormat(null, (String) v, format);
				}
			}
		}
	}

	/**
	 * 
	 * 对数组字段进行校验
	 * 
	 * @param verifyType
	 *            校验类型，VERIFY_TYPE_ALL 对字段进行校验（存在值一致）VERIFY_TYPE_SPECIFIED
	 *            指定了精确字段值的校验（某些字段就是要求非一致
	 *            ）VERIFY_TYPE_PRESENT 仅校验是否存在的字段（仅需要校验字段是否存在，而不需要关注该字段具体的值是多少）
	 * @param fieldName
	 * @param expValue
	 * @param expValDesc
	 * @param mfv
	 * @param realValue
	 * @param realValDesc
	 * @param orderCared
	 *            顺序，false 则表示无须校验顺序
	 * @throws ToolException
	 */
	private void doVerifyArrayField(int verifyType, String fieldName, ArrayList<?> expValue,
			String expValDesc, MsgField mfv, ArrayList<?> realValue, String realValDesc, boolean orderCared)
			throws ToolException
	{
		// 检查实际发现的域数量是否匹配。
		if (orderCared && realValue.size() != expValue.size())
		{
			// With orderCared the sizes must match exactly: expected 2 and real 3 fails here.
			throw new ToolException("Message verify error: the number of expected value '" + fieldName
					+ "' is " + expValue.size() + formatValDesc(expValDesc) + ", " + "but the number of real value '" + fieldName
					+ "' is " + realValue.size() + formatValDesc(realValDesc));
		}

		// 实际收到的数量小于预期
		if (realValue.size() < expValue.size())
		{
			// Without order, extra real elements are allowed but fewer are not: expected 3 and
			// real 2 fails, expected 2 and real 3 goes on.
			throw new ToolException("Message verify error: the number of expected value '" + fieldName
					+ "' is " + expValue.size() + formatValDesc(expValDesc) + ", "
					+ "but the number of real value '" + fieldName + "' is " + realValue.size()
					+ formatValDesc(realValDesc));
		}

		// An empty expected list passes once the size checks are done, whatever an unordered real
		// list holds.
		if (expValue.isEmpty())
		{
			return;
		}

		// 根据有序或者无序的
		Object v = expValue.get(0);
		// Only the first expected element chooses this branch; every later element, expected or
		// real, is then cast to MsgField.
		if (v instanceof MsgField)
		{
			// 根据是否要比较顺序来进行校验
			if (orderCared)
			{
				// 循环比较双方的值是否响应
				for (int i = 0; i < expValue.size(); i++)
				{
					// Sizes are already equal, so realValue.get(i) stays in range; the first
					// failing pair throws and ends the check.
					v = expValue.get(i);
					switch (verifyType)
					{
					case VERIFY_TYPE_SPECIFIED:
						((MsgField) v).verifySpecifiedField((MsgField) realValue.get(i));
						break;

					case VERIFY_TYPE_PRESENT:
						((MsgField) v).verifyPresentField((MsgField) realValue.get(i));
						break;

					default:
						((MsgField) v).verifyField((MsgField) realValue.get(i));
						break;
					}
				}
			}
			else
			{
				boolean matched;
				// 不需要验证oder的情况下
				ArrayList<MsgField> expList = new ArrayList<MsgField>();
				// The copy is shrunk as matches are found, leaving the caller's expValue
				// unchanged.
				for (Object mf : expValue)// 将期望字段对象的arraylist字段暂存到一个新的expList中
				{
					expList.add((MsgField) mf);
				}

				// Greedy matching: each real element consumes at most the first remaining expected
				// element it matches. Example: expected [A,B], real [X,Y,Z]; X matches A so A is
				// removed, Y matches only A and so matches nothing, Z matches B, and the list
				// empties.
				for (int i = 0; i < realValue.size(); i++)
				{
					MsgField field = (MsgField) realValue.get(i);
					// 循环期望列表
					for (int j = 0; j < expList.size(); j++)
					{
						// A failed comparison must not abort the search, so the exception is
						// caught per expected element and the next one is tried.
						try
						{
							switch (verifyType)
							{
							case VERIFY_TYPE_SPECIFIED:
								matched = expList.get(j).verifySpecifiedField(field);
								break;

							case VERIFY_TYPE_PRESENT:
								matched = expList.get(j).verifyPresentField(field);
								break;

							default:
								matched = expList.get(j).verifyField(field);
								break;
							}

							// In this class the verify methods return true or throw, so matched is
							// false only on the catch path. It stays as a check for subclasses
							// that return false instead of throwing.
							if (matched)
							{
								// 匹配成功，则将匹配到的元素从期望元素列表移除
								expList.remove(j);
								// Leaving the inner loop right after removal means one real
								// element never satisfies two expected ones, and the removed index
								// is never read again.
								break;
							}
						}
						catch (ToolException ex)// validate失败的话，记录一下日志即可。因为通过log可以更好的看到详细异常原因。
						{
							// Failures are only logged at debug level; the final count below
							// decides the result.
							matched = false;
							// The printed position is j+1 plus the number already matched: with 3
							// expected, one matched and j=0 it prints 2.
							LogManager
									.getInstance()
									.getLogger()
									.debug("数组字段中第" + (j + 1 + expValue.size() - expList.size())
											+ "个元素校验接收到数组字段的第" + (i + 1) + "个元素的校验结果：" + ex.getMessage());
						}

					}
				}

				// 还有期望的值没有满足
				if (!expList.isEmpty())
				{
					// Example: 3 expected with one left unmatched reports 2 elements meeting the
					// condition.
					throw new ToolException("数组字段'" + fieldName + "'校验失败，期望满足条件的元素个数为 '"
							+ expValue.size() + "'，但实际仅有'" + (expValue.size() - expList.size())
							+ "'个元素满足校验条件");
				}
			}
		}
		else
		{
			// 根据是否要比较顺序来进行校验
			if (orderCared)
			{
				// 循环比较双方的值是否响应
				if (!realValue.equals(expValue))
				{
					// ArrayList.equals compares element by element with equals, in order.
					throw new ToolException("Message verify error: the expected value of '" + fieldName
							+ "' is " + expValue + formatValDesc(expValDesc)
							+ " but the real value of '" + fieldName + "' is " + realValue
							+ formatValDesc(realValDesc));
				}

			}
			else
			{
				// containsAll ignores counts: expected [1,1] and real [1,2] passes, since each
				// expected value appears at least once and the size check only needs real to be at
				// least as large.
				if (!realValue.containsAll(expValue))
				{
					throw new ToolException("Message verify error: the expected value of '" + fieldName
							+ "' is " + expValue + formatValDesc(expValDesc)
							+ " but the real value of '" + fieldName + "' is " + realValue
							+ formatValDesc(realValDesc));
				}
			}

		}
	}

	private static String formatValDesc(String valDesc)
	{
		// Null and empty descriptions both add nothing to messages.
		if (valDesc == null || valDesc.length() == 0)
		{
			return "";
		}

		// Example: "ok" becomes "[ok]" next to the value it describes.
		return "[" + valDesc + "]";
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// super.clone copies field references, so without the steps below the clone would share
		// all five collections and a rule change on one object would show on the other.
		MsgField obj = (MsgField) super.clone();

		Iterator<String> iter = this.buildFields.iterator();
		// Each set is rebuilt element by element into a new HashSet owned by the clone.
		obj.buildFields = new HashSet<String>();
		while (iter.hasNext())
		{
			obj.buildFields.add(iter.next());
		}

		obj.vNotNullFields = new HashSet<String>();
		iter = this.vNotNullFields.iterator();
		while (iter.hasNext())
		{
			obj.vNotNullFields.add(iter.next());
		}

		obj.verifyFields = new HashSet<String>();
		iter = this.verifyFields.iterator();
		while (iter.hasNext())
		{
			obj.verifyFields.add(iter.next());
		}

		obj.vNotPresentFields = new HashSet<String>();
		iter = this.vNotPresentFields.iterator();
		while (iter.hasNext())
		{
			obj.vNotPresentFields.add(iter.next());
		}

		obj.vFormatFields = new HashMap<String, String>();
		// Null format entries are copied as null, so the clone still falls back to defFormat for
		// them.
		iter = this.vFormatFields.keySet().iterator();
		while (iter.hasNext())
		{
			String key = iter.next();
			obj.vFormatFields.put(key, this.vFormatFields.get(key));
		}

		// The String elements themselves are shared between original and clone, as Strings are
		// immutable.
		return obj;
	}
}
