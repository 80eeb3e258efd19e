/*
 * Generic service over one DAO of BaseDO records, looked up by a cid and a bid. Every create and
 * update path funnels into createRecord or updateRecord, where a boolean picks the plain or the
 * selective DAO call and a positive row count means success. On success a Function callback turns
 * the written object into the return value, by default a fresh findByBid read; on failure null is
 * returned. save and saveSelective route by a predicate that defaults to create when the bid is
 * blank and update otherwise. Two @DS("master") helpers list data source names and group cids by
 * data source, falling back to "default".
 */
package com.drararix.core.dao.service;

import com.drararix.commons.cons.StatusEnum;
import com.drararix.commons.core.base.dataobject.BaseDO;
import com.drararix.commons.util.JsonUtil;
import com.drararix.core.dao.common.base.BaseDao;
import com.drararix.core.db.annotation.DS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * 标准BaseServie
 */
public class BaseService<D extends BaseDao<T>, T extends BaseDO> {

    private static final Logger log = LoggerFactory.getLogger(BaseService.class);

    /**
     * Injected DAO of the concrete subtype D; every data method here delegates to it.
     */
    @Autowired
    protected D dao;


    public T create(T t) {

        // The callback re-reads by cid and bid after the insert, so it sees any bid or status that
        // createRecord filled in on t.
        return create(t, (item) -> { // 创建后根据cid和bid重新获取刚刚创建的记录并返回
            return findByBid(item.getCid(), item.getBid());
        });
    }

    /**
     * 创建一条记录
     *
     * @param fun 传入的方法，可以自定义获取刚刚创建的记录信息
     * @param <R> 返回一个定义的类内信息
     */
    public <R> R create(T t, Function<T, R> fun) {
        // fun runs only after a successful insert; when doCreate returns false, null comes back
        // without calling it.
        if (doCreate(t)) {
            return fun.apply(t);
        }
        return null;
    }

    public boolean doCreate(T t) {
        return createRecord(t, false);
    }


    // 没有则返回default数据源
    @DS("master")
    public List<String> fetchAllDs() {
        // A null or empty result from dao.ds() falls through to a one-element list holding
        // "default", so callers always get at least one name.
        List<String> s = dao.ds();
        if (null != s && s.isEmpty() == false) {
            log.debug("fetchAllDs" + JsonUtil.toJson(s));
            return s;
        }

        s = new ArrayList<>();
        s.add("default");
        log.debug("fetchAllDs" + JsonUtil.toJson(s));
        return s;
    }

    // 没有则归入default数据源
    @DS("master")
    public List<Map<String, String>> groupCidsByDs(String cids) {
        List<Map<String, String>> s = new ArrayList<>();
        // Null or blank cids skip the DAO; the result is one map from "default" to the input as
        // given, e.g. "  " gives [{default="  "}].
        if (null == cids || cids.trim().length() == 0) {
            HashMap<String, String> m = new HashMap<>();
            m.put("default", cids);
            s.add(m);
            log.debug("groupCidsByDs" + JsonUtil.toJson(s));
            return s;
        }

        s = dao.groupCid(cids);
        if (null != s && s.isEmpty() == false) {
            log.debug("groupCidsByDs" + JsonUtil.toJson(s));
            return s;
        }

        // Same fallback when the DAO finds no grouping: all cids, as one string, go to "default".
        s = new ArrayList<>();
        Map<String, String> m = new HashMap<>();
        m.put("default", cids);
        s.add(m);
        log.debug("groupCidsByDs" + JsonUtil.toJson(s));
        return s;
    }

    /**
     * 记录创建的方法
     *
     * @param t 传入的对象
     * @param isSelective 是否选择性新增
     */
    private boolean createRecord(T t, boolean isSelective) {
        Assert.notNull(t, "新增记录不能为空");
        // createRecord changes the caller's object: only a null status is replaced with
        // StatusEnum.ENABLE, and an existing value is kept.
        if(t.getStatus() == null)
            t.setStatus(StatusEnum.ENABLE.getValue());  // 如果参数没有状态 则默认给个状态

        // bid() is called only for a null, empty or whitespace bid, and before the insert so the
        // default callbacks can look the row up by getBid().
        if (StringUtils.isBlank(t.getBid())) { // 如果传入的bid不存在 则新增一个bid

            t.bid();
        }
        // doCreateSelective passes true and doCreate passes false, picking insertSelective or
        // insert.
        if (isSelective) {
            return dao.insertSelective(t) > 0;
        } else {
            return dao.insert(t) > 0;
        }
    }

    public T createSelective(T t) {
        return createSelective(t, (item) -> {
            return findByBid(item.getCid(), item.getBid());
        });
    }

    /**
     * 都是调用insertSelective 方法
     */
    public <R> R createSelective(T t, Function<T, R> fun) {
        if (doCreateSelective(t)) {
            return fun.apply(t);
        }
        return null;
    }

    public boolean doCreateSelective(T t) {
        return createRecord(t, true);
    }

    public T update(T t) {
        // fun receives t itself, so the callback's use of t rather than item reads the same cid
        // and bid.
        return update(t, item -> {
            // 更新完成从数据库重新获取该record
            return findByBid(t.getCid(), t.getBid());
        });
    }

    /**
     * 强制更新指定属性为空的值
     */
    public boolean updateForceProperties(T t, List<String> forceUpdateProperties) {
        // forceUpdateProperties goes unchanged to the force provider; true when at least one row
        // changed.
        return dao.updateByBidSelectiveForce(t, forceUpdateProperties) > 0;
    }

    /**
     * 根据bid 加锁更新操作
     */
    public boolean updateWithLockByBid(T t) {
        return dao.updateWithLockByBidSelective(t) > 0;
    }

    /**
     * 强制更新指定为空的属性
     */
    public T update(T t, List<String> forceUpdateProperties) {
        // This re-read goes straight to dao.findByBid, so an override of findByBid in a subclass
        // is not used on this path.
        if (updateForceProperties(t, forceUpdateProperties)){
            return dao.findByBid(t.getCid(), t.getBid());
        }
        return null;
    }

    /**
     * 都是执行更新操作
     */
    public <R> R update(T t, Function<T, R> fun) {
        if (doUpdate(t)) {
            return fun.apply(t);
        }
        return null;
    }

    /**
     * 执行更新
     */
    public boolean doUpdate(T t) {
        return updateRecord(t, false);
    }

    public T updateSelective(T t) {
        return updateSelective(t, item -> {
            // 更新完成从数据库重新获取该record
            return findByBid(t.getCid(), t.getBid());
        });
    }

    /**
     * 都是执行更新操作
     */
    public <R> R updateSelective(T t, Function<T, R> fun) {
        if (doUpdateSelective(t)) {
            return fun.apply(t);
        }
        return null;
    }

    /**
     * 都是执行更新操作
     */
    public boolean doUpdateSelective(T t) {
        return updateRecord(t, true);
    }

    /**
     * 真正执行更新操作
     */
    private boolean updateRecord(T t, boolean isSelective) {
        Assert.notNull(t, "更新记录不能为空");
        // Only a null bid is rejected here; an empty string passes on to the DAO.
        Assert.notNull(t.getBid(), "bid不能为空");

        // doUpdateSelective passes true for updateByBidSelective and doUpdate passes false for
        // updateByBid.
        if (isSelective) {

            return dao.updateByBidSelective(t) > 0;
        } else {

            return dao.updateByBid(t) > 0;
        }
    }

    public T save(T t) {
        return save(t, null, item -> {
            // 保存完成从数据库重新获取该record
            return findByBid(t.getCid(), t.getBid());
        });
    }

    /**
     * 保存方法
     */
    public <R> R save(T t, Function<T, R> fun) {
        // The null predicate is replaced by the blank-bid test in the three-argument save.
        return save(t, null, fun);  // 条件为空，使用默认的bid判断
    }

    /**
     * Unlike the three-argument form this one does not default predicate, so it must be non-null;
     * each branch uses the default re-read callback of create or update.
     */
    public T save(T t, Predicate<T> predicate) {

        if (predicate.test(t)) {
            return create(t);
        } else {
            return update(t);
        }
    }

    public <R> R save(T t, Predicate<T> predicate, Function<T, R> fun) {

        if (predicate == null) {

            // Default rule: a blank bid means a new record. E.g. bid "" or "  " goes to create,
            // bid "a1" goes to update.
            predicate = t1 -> StringUtils.isBlank(t1.getBid()); // 如果条件为空  则取出参数校验bid 是否为空
        }
        if (predicate.test(t)) {  // 执行条件   判断参数 bid 是否为空

            return create(t, fun);  // 为空 则新增
        } else {

            return update(t, fun);  // 不为空 则更新
        }
    }

    public <R> R saveSelective(T t, Function<T, R> fun) {

        return saveSelective(t, null, fun);
    }

    /**
     * 保存操作
     *
     * @param predicate 传入一个方法  判断bid是否为空
     */
    public <R> R saveSelective(T t, Predicate<T> predicate, Function<T, R> fun) {

        if (predicate == null) {

            predicate = t1 -> {
                return StringUtils.isBlank(t1.getBid());
            };
        }
        // Same routing as save, but through the selective insert and update.
        if (predicate.test(t)) {  // 判断参数bid 是否为空

            return createSelective(t, fun);
        } else {

            return updateSelective(t, fun);
        }
    }

    public boolean doSave(T t, Predicate<T> predicate) {
        // Only t is checked; predicate must be non-null, and the boolean is the raw DAO outcome
        // with no re-read.
        Assert.notNull(t, "保存记录不能为空");

        if (predicate.test(t)) {  // 判断条件 返回boolean类型

            return doCreate(t);
        } else {

            return doUpdate(t);
        }
    }

    public boolean doSave(T t) {
        return doSave(t, (t1) -> {
            return StringUtils.isBlank(t1.getBid());
        });
    }

    public int insertList(List<T> list) {
        // Blank bids are filled per element before one batch insert; elements that already have a
        // bid keep it. The return is the DAO's count.
        list.stream().forEach(e -> {
            if (StringUtils.isBlank(e.getBid())) {
                e.bid();
            }
        });

        return dao.insertList(list);
    }


    public List<T> findBids(Long cid, String[] bids) {

        // Arrays.asList wraps the array as a fixed-size List view for the DAO.
        return dao.findByBidList(cid, Arrays.asList(bids));
    }

    public List<T> findBids(Long cid, List<String> bidList) {
        return dao.findByBidList(cid, bidList);
    }

    public List<T> findBidsCollection(Long cid, Collection bidList) {
        return dao.findByBidCollection(cid, bidList);
    }

    public T findByBid(Long cid, String bid) {
        return dao.findByBid(cid, bid);
    }

    public T findByBidExt(Long cid, String bid) {
        return dao.findByBidExt(cid, bid);
    }

    public List<T> findAll(Long cid) {
        return dao.findAll(cid);
    }

    /**
     * Each delete returns true when the DAO reports at least one affected row.
     */
    public boolean delete(Long cid, String bid) {
        return dao.delete(cid, bid) > 0;
    }
    public boolean deleteByBidList(Long cid, List<String> bidList) {
        return dao.deleteByBidList(cid, bidList) > 0;
    }

    public boolean doRealDelete(Long cid, String bid) {
        return dao.doRealDelete(cid, bid) > 0;
    }
}
