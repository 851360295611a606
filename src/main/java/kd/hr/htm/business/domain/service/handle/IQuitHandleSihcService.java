/*
 * Declares the administrative introduction letter card and the file transfer letter card for one
 * quit application, each returning one mutable map per row. A factory returns a new
 * QuitHandleSihcServiceImpl on each call.
 */
package kd.hr.htm.business.domain.service.handle;

import java.util.List;
import java.util.Map;

import kd.hr.htm.business.domain.service.impl.handle.QuitHandleSihcServiceImpl;

/**
 * 离职办理页的驻外人员活动
 */
public interface IQuitHandleSihcService {

    static IQuitHandleSihcService getInstance() {
        return new QuitHandleSihcServiceImpl();
    }

    /** 行政介绍信卡片：每条一个可修改的 Map（troletterid、id（最后一条开具记录）、admintrostatus、handletime、name、personnumber） */
    List<Map<String, Object>> getAdmIntroLetterMap(Long quitApplyId);

    /** 调档函卡片：每条一个可修改的 Map（id、filetranstatus、taskswitch、handletime、name） */
    List<Map<String, Object>> getFileTransLetterMap(Long quitApplyId);
}
