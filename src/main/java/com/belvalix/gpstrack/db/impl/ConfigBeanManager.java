/*
 * Reads and replaces the stored configuration record, using the query, delete and save helpers
 * inherited from BaseBeanManager.
 */
package com.belvalix.gpstrack.db.impl;

import android.text.TextUtils;

import com.belvalix.gpstrack.db.dao.ConfigBeanDao;
import com.belvalix.gpstrack.db.entity.ConfigBean;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public class ConfigBeanManager extends BaseBeanManager<ConfigBean, Long> {

    public ConfigBeanManager(AbstractDao dao) {
        super(dao);
    }

    /**
     * 获取最后一条配置信息
     */
    public ConfigBean getLastConfigBean(){
        // Sorting by update time in descending order and limiting the query to one row yields the
        // newest record, or null when the table is empty.
        QueryBuilder<ConfigBean> query = queryBuilder()
                .orderDesc(ConfigBeanDao.Properties.UpdateTime)
                .limit(1);

        List<ConfigBean> list = query.list();

        if (list.size() > 0){
            return list.get(0);
        }

        return null;
    }

    public void updateLastConfigBean(ConfigBean configBean) {
        // A null bean or an empty phone returns before anything is deleted, so the stored
        // configuration stays as it was; otherwise the table is cleared before the new bean is
        // saved.
        if (configBean == null ||
            TextUtils.isEmpty(configBean.getCurrentPhone())){
            return;
        }
        deleteAll();
        saveOrUpdate(configBean);
    }
}
