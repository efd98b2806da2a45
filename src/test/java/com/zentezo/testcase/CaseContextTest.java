/*
 * Checks the state that CaseManager, StepManager and CaseHandlerManager keep for the current
 * thread. Each thread has its own CaseInfo, phone numbers are stored by range and index, step
 * results go to the log, and result handlers are called until freed. RcObjectManager.free drops
 * all of it, so the next call makes a new CaseInfo.
 */
package com.zentezo.testcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.zentezo.log.BufferLogAppender;
import com.zentezo.log.LogManager;
import com.zentezo.util.RcObjectManager;
import com.zentezo.util.ToolException;

public class CaseContextTest
{
	@Test
	public void caseInfoStepsAndHandlersBelongToTheThread() throws Exception
	{
		StringBuffer sb = new StringBuffer();
		// Log output goes into sb so the step results can be searched.
		LogManager.getInstance().getLogger().addAppender(new BufferLogAppender(sb));
		CaseInfo info = CaseManager.getInstance().getCaseInfo();
		assertTrue(info == CaseManager.getInstance().getCaseInfo());
		CaseInfo[] other = new CaseInfo[1];
		Thread t = new Thread(() -> other[0] = CaseManager.getInstance().getCaseInfo());
		t.start();
		t.join();
		assertFalse(info == other[0]);

		info.setPhoneNumber("range", 2, "139");
		// Only index 2 was set, so index 0 of the same range is null.
		assertNull(info.getPhoneNumber("range", 0));
		assertEquals("139", info.getPhoneNumber("range", 2));

		StepManager steps = info.getStepManager();
		steps.setFuncName("login.");
		steps.stepStart("connect");
		steps.stepStart("send");
		// Ending connect while send is still open leaves send failed, and each step name carries
		// the "login." prefix.
		steps.stepEnd("connect");
		steps.displayStepResults();
		assertTrue(sb.toString(), sb.toString().contains("Step 'login.connect': Pass\r\nStep 'login.send': Fail\r\n"));

		List<String> calls = new ArrayList<String>();
		CaseHandlerManager.getInstance().add(new CaseResultHandler()
		{
			public void onCaseStart() throws ToolException
			{
				calls.add("start");
			}
			public void onCaseError()
			{
				calls.add("error");
			}
			public void onCaseFail()
			{
				calls.add("fail");
			}
			public void onCasePass()
			{
				calls.add("pass");
			}
			public void onCaseEnd()
			{
				calls.add("end");
			}
		});
		CaseHandlerManager.getInstance().onCaseStart();
		CaseHandlerManager.getInstance().onCasePass();
		CaseHandlerManager.getInstance().onCaseEnd();
		CaseHandlerManager.getInstance().free();
		// After free the handler is gone, so this fail isn't recorded.
		CaseHandlerManager.getInstance().onCaseFail();
		assertEquals("[start, pass, end]", calls.toString());

		// freeing the thread's objects drops its case information
		RcObjectManager.getInstance().free();
		assertFalse(info == CaseManager.getInstance().getCaseInfo());
	}
}
