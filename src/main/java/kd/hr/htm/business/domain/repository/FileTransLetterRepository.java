/*
 * Single shared repository for the htm_filetransletterbase entity, reached through getInstance.
 * Its query overload loads the given fields for rows whose id is in the passed list, using an in
 * filter.
 */
package kd.hr.htm.business.domain.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调档函仓储
 */
public class FileTransLetterRepository extends HRBaseServiceHelper {
    private static final FileTransLetterRepository INSTANCE = new FileTransLetterRepository();

    private FileTransLetterRepository() {
        super("htm_filetransletterbase");
    }

    public static FileTransLetterRepository getInstance() {
        return INSTANCE;
    }

    /** 这些 id 的调档函 */
    public DynamicObject[] query(String fields, List<Long> ids) {
        return query(fields, new QFilter[] {new QFilter("id", "in", ids)});
    }
}
