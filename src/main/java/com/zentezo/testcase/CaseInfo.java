/*
 * Holds the data of one test case run: its identity, resource group, execution date, path, file
 * name, acceptance criteria and user. It also keeps phone numbers grouped by range name, named
 * resource objects and a StepManager for step results. CaseManager creates one instance per key on
 * first request, by default keyed by the calling thread's id, so code on that thread shares this
 * object through CaseManager.getCaseInfo. free drops the calling thread's entry from CaseManager.
 */
package com.zentezo.testcase;

import com.zentezo.Constants;
import com.zentezo.util.RcObject;

/**
 * <p>Title: CaseInfo</p>
 * <p>Description: 此类存放用例执行的信息。
 *
 */

public final class CaseInfo implements RcObject
{
    /**
     * 赋予用例的唯一标识号。
     */
    protected String caseID = "";

    /**
     * 用例名称
     */
    protected String caseName = "";

    /**
     * 执行该用例所需要的资源组名称。
     */
    protected String resGroupName = "";

    /**
     * 记录用例执行日期
     */
    protected java.util.Date execDate = new java.util.Date ();

    /**
     * 记录用例执行的服务器机器路径
     */
    protected String execPath = "";

    /**
     * 记录用例执行的配置文件名，不包括路径。
     */
    protected String fileName = "";

    /**
     * 此变量记录用例执行的接受标准。
     */
    protected String caseAccept = "";

    /**
     * 用例执行者。
     */
    protected String execUser = Constants.DEF_EXEC_USER;

    /**
     * 手机用户信息
     */
    protected java.util.HashMap<String,java.util.ArrayList<String>> mobileInfo = new java.util.HashMap<String,java.util.ArrayList<String>>();

   /**
    * 用于存放用例资源。
    */
   protected java.util.HashMap<String,java.lang.Object> resources = new java.util.HashMap<String,java.lang.Object>();

   /**
    * 用于存放用例执行的步骤信息
    */
   protected StepManager stepManager;

   /**
     * constructor, registers this object with the RcObjectManager
     */
    public CaseInfo()
    {
        // Each case gets its own StepManager, so step names and results from one case never mix
        // with another's.
        this.stepManager = new StepManager();
        com.zentezo.util.RcObjectManager.getInstance().add(this);
    }

    /**
     * 此函数设置用例唯一标识号
     */
    public void setCaseID(String caseID)
    {
        this.caseID = caseID;
    }

    /**
     * 此函数获取用例唯一标识号。
     */
    public String getCaseID()
    {
        return caseID;
    }

    /**
     * 此函数用于设置用例的名称。
     */
    public void setCaseName(String caseName)
    {
        this.caseName = caseName;
    }

    /**
     * 此函数用于获取用例的名称。
     */
    public String getCaseName()
    {
        return caseName;
    }

    /**
     * 此函数用于设置用例执行所需的资源组名称
     */
    public void setResourceGroupName(String resGroupName)
    {
        this.resGroupName = resGroupName;
    }

    /**
     * 此函数用于获取用例执行所需的资源组名称
     */
    public String getResourceGroupName()
    {
        return resGroupName;
    }

    /**
     * 此函数用于设置用例执行的日期。
     */
    public void setExecDate(java.util.Date execDate)
    {
        this.execDate = execDate;
    }

    /**
     * 此函数用于获取用例执行的日期。
     */
    public java.util.Date getExecDate()
    {
        return execDate;
    }

    /**
     * 此函数用于设置用例执行的路径。
     */
    public void setExecPath(String execPath)
    {
        this.execPath = execPath;
    }

    /**
     * 此函数用于获取用例执行的路径。
     */
    public String getExecPath()
    {
        return execPath;
    }

    /**
     * 此函数用于设置用例执行的配置文件名。
     */
    public void setExecFileName(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * 此函数用于获取用例执行的配置文件名。
     */
    public String getExecFileName()
    {
        return fileName;
    }

    /**
     * 此函数用于设置用例执行者，这里指后台用户，主要用于记录。
     */
    public void setExecUser(String execUser)
    {
        this.execUser = execUser;
    }

    /**
     * 此函数用于获取用例执行者，这里指后台用户，主要用于记录。
     */
    public String getExecUser()
    {
        return execUser;
    }


    /**
     * 此函数记录用例执行的接受标准。
     */
    public void setCaseAccept(String caseAccept)
    {
        this.caseAccept = caseAccept;
    }

    /**
     * 此函数获取用例执行的接受标准。
     */
    public String getCaseAccept ()
    {
        return caseAccept;
    }

    /**
     * 此函数获取步骤管理者。
     */
    public StepManager getStepManager()
    {
        return this.stepManager;
    }

    /**
     * 此函数获取指定组的第step标识的手机号码。此函数多用于此一组测试结果对比
     * 的时候。
     * @param rangeName 指定操作组的名称。
     * @param step 手机标识。
     * @return 返回指定手机的号码。
     */
    public String getPhoneNumber(String rangeName, int step)
    {
        // An unknown range name yields null rather than an empty list, so callers must handle null
        // for both a missing group and a missing index.
        java.util.ArrayList<String> numberLst = mobileInfo.get(rangeName);
        if(numberLst == null)
            return null;

        // Any index outside 0..size-1 returns null; a slot padded by setPhoneNumber also reads
        // back as null.
        if(step >= numberLst.size() || step < 0)
            return null;

        return numberLst.get(step);
    }

    /**
     * 此函数设置指定组的第step标识的手机号码。此函数多用于此一组测试结果对比
     * 的时候。
     * @param rangeName 指定操作组的名称。
     * @param step 手机标识。
     * @param phoneNumber 手机号码。
     */
    public void setPhoneNumber(String rangeName, int step, String phoneNumber)
    {
        // The list for a range is created on first write, so only setPhoneNumber makes a range
        // appear.
        java.util.ArrayList<String> numberLst = mobileInfo.get(rangeName);
        if(numberLst == null)
        {
            numberLst = new java.util.ArrayList<String>();
            mobileInfo.put(rangeName, numberLst);
        }

        /**
         * check whether the step value is available
         */
        int numberSize = numberLst.size();
        // An index already inside the list is overwritten in place and the size stays the same.
        if(step >= 0 && step < numberSize)
        {
            numberLst.set(step, phoneNumber);
            return;
        }
        int needSize = step + 1;
        if(needSize >= numberSize)
        {
                // For an index past the end, the gap is filled with nulls so the number lands
                // exactly at index step; e.g. with size 2 and step 4, nulls go to 2 and 3 and the
                // append below puts the number at 4.
                for(int i = numberSize; i < step; i++)
                    numberLst.add(null);
        }

        numberLst.add(phoneNumber);
    }

    /**
     * removes the case information of the current thread
     */
    public void free()
    {
        // Removes the entry keyed by the calling thread's id, so this instance is the one dropped
        // only when called on the thread that got it from CaseManager.getCaseInfo().
        CaseManager.getInstance().removeCaseInfo();
    }

    /**
     * 根据资源名,取得资源对象.
     * @param resName 资源名
     * @return 根据资源名,取得的资源对象
     */
    public java.lang.Object getObject(String resName)
    {
        // Returns null when no resource was stored under the name.
        return resources.get(resName);
    }

    /**
     * 将资源名和资源对象,放入资源列表中
     * @param resName 资源名
     * @param resObj 资源对象
     */
    public void addObject(String resName,java.lang.Object resObj)
    {
        // Adding under an existing name replaces the earlier object.
        resources.put(resName,resObj);
    }
}
