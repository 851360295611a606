/*
 * Declares the steps for blacklisting departed employees: check whether an employee is already
 * listed, build one parameter map per quit file, then save the maps in one batch. getInstance
 * returns a new BlackListServiceImpl on every call.
 */
package kd.hr.htm.business.domain.service.blacklist;

import java.util.List;
import java.util.Map;

import kd.hr.htm.business.domain.service.impl.blacklist.BlackListServiceImpl;

/**
 * 黑名单（核心人力的黑名单）
 */
public interface IBlackListService {

    static IBlackListService getInstance() {
        return new BlackListServiceImpl();
    }

    /** 员工是否已在黑名单中 */
    Boolean isExistBlackList(Long employeeId);

    /** 每个离职档案一条黑名单参数：employee、person、name、reason、reasondetail */
    List<Map<String, Object>> buildBlackListParamMap(List<Long> quitFileIds, String reason, String reasonDetail);

    /** 加入黑名单，保存成功时为 true */
    Boolean batchAddBlackList(List<Map<String, Object>> params);
}
