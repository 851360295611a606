/*
 * Declares the two cards of the quit-handling page for one quit application, each returning one
 * mutable map per row. It also has a factory that builds a new QuitHandleServiceImpl on every
 * call.
 */
package kd.hr.htm.business.domain.service.handle;

import java.util.List;
import java.util.Map;

import kd.hr.htm.business.domain.service.impl.handle.QuitHandleServiceImpl;

/**
 * 离职办理页
 */
public interface IQuitHandleService {

    static IQuitHandleService getInstance() {
        return new QuitHandleServiceImpl();
    }

    /** 离职证明卡片：每条一个可修改的 Map（certissuestatus、handletime、name、personnumber） */
    List<Map<String, Object>> getCertifyMap(Long quitApplyId);

    /** 离职访谈卡片：每条一个可修改的 Map（id、interviewstatus、taskswitch、handletime、name） */
    List<Map<String, Object>> getInterviewMap(Long quitApplyId);
}
