package com.zentezo.testcase;

import com.zentezo.util.ToolException;

/**
 * <p>Title: CaseResultHandler</p>
 * <p>Description: 定义测试用例执行时可能涉及WebAHM的其它功能，这些功能
 * 需要在相应的动作发生时执行。</p>
 *
 */

public interface CaseResultHandler
{
    /**
     * 此函数用于通知，测试应用已启动测试用例的执行。
     */
    public void onCaseStart() throws ToolException;

    /**
     * 此函数在case执行时发生错误但不影响逻辑判断时调用。
     */
    public void onCaseError();

    /**
     * 此函数在case执行时发生错误并影响逻辑判断时调用。
     */
    public void onCaseFail();

    /**
     * 此函数测试用例执行通过后调用。
     */
    public void onCasePass();

    /**
     * This function is called when the test case execution ends
     */
    public void onCaseEnd();


}
