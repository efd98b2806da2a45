/*
 * Records the steps of one case run in the order they were added, with a pass or fail result for
 * each, and logs them as a list. A step's key is the current function-name prefix plus the step
 * name, so stepStart and stepEnd must run under the same prefix set through setFuncName for the
 * end to mark the started step as passed.
 */
package com.zentezo.testcase;

import com.zentezo.Constants;
import com.zentezo.log.LogManager;
import com.zentezo.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>Title: StepManager</p>
 * <p>Description: 管理Case执行中的步骤运行情况。
 *
 */

public final class StepManager
{
    /**
     * Keeps insertion order and duplicates, while the map below holds only the latest result per
     * key, so a repeated key prints that latest result twice.
     */
    private ArrayList<String> stepNames;
    private HashMap<String,String> stepResults;

    /**
     * 用于记录方法名
     */
    private String funcName = "";

    /**
     * 输出用例执行结果日志信息
     */
    private Logger logger = LogManager.getInstance().getLogger();

    /**
     * constructor
     */
    public StepManager()
    {
        this.stepNames = new ArrayList<String>();
        this.stepResults = new HashMap<String,String>();
    }

    /**
     * 此函数用类添步骤
     */
    public void addStep(String sName, String result)
    {
        String stepName =  funcName+sName;
        this.stepNames.add(stepName);
        this.stepResults.put(stepName, result);
    }

    /**
     * 添加步骤，同时设置步骤的默认状态为失败
     *
     * @param sName 步骤名称
     */
    public void stepStart(String sName)
    {
        addStep(sName, Constants.RESULT_FAIL);
    }

    /**
     * 设置步骤的状态，通过测试
     * @param sName 步骤名称
     */
    public void stepEnd(String sName)
    {
        // If funcName changed since stepStart, this writes a key missing from stepNames, which
        // displayStepResults never shows.
        this.stepResults.put(this.funcName+sName, Constants.RESULT_PASS);
    }

    /**
     * display step infromation
     *
     */
    public void displayStepResults()
    {
        for (int i = 0; i < stepNames.size(); i++)
        {
            String sName = this.stepNames.get(i);
            this.logger.println("Step '"+sName+"': "+this.stepResults.get(sName));
        }
    }

    /**
     * Counts list entries, so a repeated step name counts once per addStep.
     */
    public int getStepNumber()
    {
        return this.stepNames.size();
    }

    public void setFuncName(String funcName)
    {
        this.funcName = funcName;
    }


}
