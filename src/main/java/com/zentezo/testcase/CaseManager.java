package com.zentezo.testcase;

/**
 * <p>Title: CaseManager</p>
 * <p>Description: 用于管理逻辑用例信息。
 *
 */

public final class CaseManager
{
  protected java.util.Hashtable<String,CaseInfo> caseInfos = new java.util.Hashtable<String,CaseInfo> ();

    protected static final CaseManager instance = new CaseManager ();
    /**
     * constructor, this is private constructor, client can use the
     * getInstance function to get the instance of CaseManager
     */
    private CaseManager()
    {
    }

    /**
     * this function returns the instance of the CaseManager
     *
     * @return the instance of the CaseManager
     */
    public static CaseManager getInstance()
    {
        return instance;
    }

   /**
    * 此函数用于获取用例的资源数据。
    */
    public CaseInfo getCaseInfo()
    {
        // The key is the current thread id as a decimal string, so each thread gets its own
        // CaseInfo.
        return getCaseInfo (Long.toString (Thread.currentThread ().getId ()));
    }

   /**
    * 此函数用于获取用例的资源数据。
    */
    public CaseInfo getCaseInfo(String name)
    {
        // A missing entry is created and stored, so this never returns null.
        CaseInfo caseInfo = caseInfos.get(name);
        if(caseInfo == null)
        {
            caseInfo = new CaseInfo();
            this.caseInfos.put(name, caseInfo);
        }

        return caseInfo;
    }

   /**
    * 此函数用于删除用例的资源数据。
    */
    public void removeCaseInfo(String name)
    {
        this.caseInfos.remove(name);
    }

    /**
    * 此函数用于删除当前线程用例的资源数据。
    */
    public void removeCaseInfo()
    {
        removeCaseInfo (Long.toString (Thread.currentThread ().getId ()));
    }
}
