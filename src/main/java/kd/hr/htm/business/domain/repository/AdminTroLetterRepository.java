/*
 * Single shared repository for the htm_admintroletter entity; the private constructor and static
 * INSTANCE make getInstance hand every caller the same object.
 */
package kd.hr.htm.business.domain.repository;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 行政介绍信仓储
 */
public class AdminTroLetterRepository extends HRBaseServiceHelper {
    private static final AdminTroLetterRepository INSTANCE = new AdminTroLetterRepository();

    private AdminTroLetterRepository() {
        super("htm_admintroletter");
    }

    public static AdminTroLetterRepository getInstance() {
        return INSTANCE;
    }
}
