/*
 * Works out the workflow participants for a quit application. The business key is read as the
 * application id, its ermanfile reference gives a person id, and that person is mapped to platform
 * user ids. An empty key, a missing application or an empty user list each gives an empty new list
 * instead of null.
 */
package kd.hr.htm.formplugin.handle.sihc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.util.SendMessageUtil;

import org.apache.commons.lang3.ObjectUtils;

public class ActivityAllocationPartPlugin implements IWorkflowPlugin {
	private static final Log LOGGER = LogFactory.getLog(ActivityAllocationPartPlugin.class);
	private static final String SELECT_PROPERTIES = "ermanfile";

	public List<Long> calcUserIds(AgentExecution execution) {
		String businessKey = execution.getBusinessKey();
		LOGGER.info("get businessKey:", businessKey);
		if (StringUtils.isEmpty(businessKey)) {
			return new ArrayList<>();
		}
		// A key that is not a number makes Long.parseLong throw NumberFormatException, which is
		// not caught here.
		DynamicObject quitApplyDy =QuitApplyHelper.getInstance().queryOne(SELECT_PROPERTIES, Long.parseLong(businessKey));
		if (Objects.isNull(quitApplyDy)) {
			LOGGER.error("get businessKey is error,query nothing", businessKey);
			return new ArrayList<>();
		}
		// The dotted path goes through the ermanfile reference to the person's id.
		long personId = quitApplyDy.getLong(SELECT_PROPERTIES+".person.id");
		List<Long> bosUserIdList = SendMessageUtil.getBosUserIdsByPersonIds(Collections.singletonList(personId));
		if (ObjectUtils.isEmpty(bosUserIdList)) {
			LOGGER.error("get sysUser is exception,param is", personId);
			return new ArrayList<>();
		}
		return bosUserIdList;
	}
}
