/*
 * Card data for the administrative introduction letters and file transfer letters of a quit
 * application, built by the shared paneMaps.
 */
package kd.hr.htm.business.domain.service.impl.handle;

import java.util.List;
import java.util.Map;

import kd.hr.htm.business.domain.repository.AdminTroLetterRepository;
import kd.hr.htm.business.domain.service.handle.IQuitHandleSihcService;

public class QuitHandleSihcServiceImpl implements IQuitHandleSihcService {

    @Override
    public List<Map<String, Object>> getAdmIntroLetterMap(Long quitApplyId) {
        List<Map<String, Object>> maps = QuitHandleServiceImpl.paneMaps("htm_admintroletter", "admintrostatus", quitApplyId, true);
        maps.forEach(map -> {
            // The letter id is copied to troletterid before id is replaced by the letter's lastlog
            // value; reversing these two lines would lose the letter id.
            map.put("troletterid", map.get("id"));
            map.put("id", AdminTroLetterRepository.getInstance().queryOne("lastlog", map.get("id")).get("lastlog"));
        });
        return maps;
    }

    @Override
    public List<Map<String, Object>> getFileTransLetterMap(Long quitApplyId) {
        return QuitHandleServiceImpl.paneMaps("htm_filetransletterbase", "filetranstatus", quitApplyId, false);
    }
}
