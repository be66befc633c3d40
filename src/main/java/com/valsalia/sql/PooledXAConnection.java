/*
 * Pools one physical connection per user and password for a data source. It hands out proxy
 * connections whose work runs either on that connection or, while a transaction branch is
 * associated, on the branch's own connection. The protected start, end, prepare, commit, rollback,
 * forget and recover methods mirror the XAResource operations. They drive TransactionBranch
 * objects registered in the data source by xid through numbered states. Only the latest proxy may
 * borrow a connection, and issuing a new one closes the old one. run is a timeout loop that waits
 * for a branch deadline and then periodically asks the data source to expire branches. Branch
 * operations lock this object first and then the data source.
 */
package com.valsalia.sql;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.StatementEvent;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import com.valsalia.global.Clock;

/**
 * Java 連線物件池, 但其連線受分散式事務控制.
 */
public class PooledXAConnection extends AbstractPooledConnection implements XAConnection, Runnable {

    /**
     * 資料來源
     */
    private HxttXADataSource dataSource;

    /**
     * 使用者名稱
     */
    private String user;

    /**
     * 密碼
     */
    private String password;

    /**
     * XA 資源
     */
    private XAResourceAdapter xaResource;

    /**
     * 交給應用程式的代理連線的弱引用
     */
    private WeakReference connectionRef;

    /**
     * 池中存放的連線
     */
    private Connection physicalConnection;

    /**
     * 當前正在進行的分支事務
     */
    private TransactionBranch currentBranch;

    /**
     * 是否已經關閉
     */
    private boolean closed;

    /**
     * 事務超時的檢驗間隔, 預設為 1 分鐘
     */
    private long checkInterval = 60000;

    /**
     * 事務下次超時的時間
     */
    private long nextTimeout;

    /**
     * 新分支事務是否在 prepare 階段即提交
     */
    private boolean transactionFlag;

    /**
     * 連線出現錯誤
     * @param x SQLException
     */
    @Override
    protected void handleConnectionError(SQLException x) {
        synchronized (connectionListeners) {
            // 沒有監聽者, 則不必通知.
            if (connectionListeners.size() == 0)
                return;
        }
        fireConnectionEvent(new ConnectionEvent(this, x));
    }

    /**
     * 這個池子中的連線所產生的語句拋出錯誤時, 通知語句事件監聽者
     * @param statement PreparedStatement
     * @param x SQLException
     */
    @Override
    protected void handleStatementError(PreparedStatement statement, SQLException x) {
        synchronized (statementListeners) {
            // 沒有監聽者, 則不必通知.
            if (statementListeners.size() == 0)
                return;
        }
        fireStatementEvent(new StatementEvent(this, statement, x));
    }

    /**
     * 獲得使用者名稱
     * @return String
     */
    protected String getUser() {
        return user;
    }

    /**
     * 獲得密碼
     * @return String
     */
    protected String getPassword() {
        return password;
    }

    public PooledXAConnection(HxttXADataSource dataSource, String user, String password) {
        this.dataSource = dataSource;
        this.user = user;
        this.password = password;
        this.physicalConnection = null;
        this.currentBranch = null;
    }

    /**
     * Returns null unless c is the proxy from the latest getConnection. A replaced proxy, one
     * closed by closeProxyConnection, and one whose weak reference was cleared all fail this
     * identity check.
     */
    protected Connection borrowConnection(GlobalTransactionConnection c) throws SQLException {
        WeakReference ref = connectionRef;
        Connection owner = ref == null ? null : (Connection) ref.get();
        if (owner != c)
            return null;

        synchronized (this) {
            // 獲得當前交易分支
            if (currentBranch != null){
                // Inside a branch the proxy is flagged global and receives the branch connection
                // with auto-commit off. Outside one, it is flagged non-global and receives the
                // lazily opened pooled connection.
                c.setGlobalTx(true);
                // 分支事務的連線需關閉自動提交
                if(currentBranch.connection != null)
                    currentBranch.connection.setAutoCommit(false);
                return currentBranch.connection;
            }

            // 初始化池子中要存放的連線
            if (physicalConnection == null)
                physicalConnection = dataSource.getConnection(user, password);

            // 沒有全域事務
            c.setGlobalTx(false);
            return physicalConnection;
        }
    }

    /**
     * 獲得 XA 資源.
     *
     * @return XAResource
     * @throws SQLException 錯誤
     */
    @Override
    public synchronized XAResource getXAResource() throws SQLException {
        if (xaResource == null)
            xaResource = new XAResourceAdapter(this);
        return xaResource;
    }

    /**
     * 關閉連線.
     *
     * @throws SQLException 關閉錯誤
     */
    @Override
    public synchronized void close() throws SQLException {
        // Repeated calls return at once. The proxy is closed first, then the physical connection
        // and both listener lists. Any unfinished branch is then unregistered and rolled back, and
        // rollback errors are swallowed.
        if (closed)
            return;

        // 關閉代理連線物件
        closeProxyConnection();
        // 如果包含 connection 不為 null, 則關閉
        if (physicalConnection != null) {
            physicalConnection.close();
            physicalConnection = null;
        }

        // 移除連線事件監視者
        synchronized (connectionListeners) {
            connectionListeners.clear();
        }

        // 移除語句事件監視者
        synchronized (statementListeners) {
            statementListeners.clear();
        }

        // 將未結束的分支事務從資料來源中移除
        if (currentBranch != null) {
            dataSource.removeBranch(currentBranch.xid);
            try {
                currentBranch.rollback();
            } catch (Exception x) {
                /** ignore **/
            }
            currentBranch = null;
        }
        closed = true;
        // Setting nextTimeout to zero and notifying wakes a waiting timeout thread. A sleeping
        // one sees closed after its sleep ends.
        nextTimeout = 0;
        notify();
        // A later getXAResource creates a new adapter.
        xaResource = null;
    }

    /**
     * 物件在垃圾回收時被呼叫.
     */
    @Override
    protected void finalize() {
        // Closes on garbage collection, and any error is swallowed.
        try {
            close();
        } catch (SQLException x) {
            /** ignore **/
        }
    }

    /**
     * 事務超時執行緒.
     */
    @Override
    public void run() {
        // Each pass waits until a deadline is pending or the connection is closed, then sleeps
        // checkInterval. If the soonest deadline has passed, it expires branches. Interrupts are
        // ignored, so only close ends the loop. For example, a 30 s timeout started at 1,000,000
        // ms gives a deadline of 1,030,000. The first check after a 60,000 ms sleep finds now past
        // it and sweeps.
        for (;;) {
            try {
                // 等待有事務設定超時時間.
                synchronized (this) {
                    while (nextTimeout == 0 && !closed)
                        wait();
                }
            } catch (InterruptedException e) {
                /** ignore **/
            }
            if (closed)
                return;

            // 停一小段.
            try {
                // The sleep sets the check granularity: a deadline is noticed up to one
                // checkInterval late.
                Thread.sleep(checkInterval);
                if (closed)
                    return;
            } catch (InterruptedException e) {
                /** ignore **/
            }

            // 尚未到超時時間則繼續等待, 否則處理已超時的事務.
            long now = Clock.currentTimeMillis();
            // Not yet due: because nextTimeout is nonzero, the next pass skips the wait and sleeps
            // again.
            if (now < nextTimeout)
                continue;
            try {
                synchronized (this) {
                    // The returned value becomes the next deadline; zero sends the loop back into
                    // wait until start sets a new one.
                    nextTimeout = dataSource.expireBranches(now);
                }
            } catch (Exception e) {
                // A failed sweep is printed and the old deadline stays, so the sweep is retried on
                // the next pass.
                e.printStackTrace();
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * @return Connection
     * @throws SQLException
     *             Fail to create instance
     */
    @Override
    public synchronized Connection getConnection() throws SQLException {
        // Closing the earlier proxy first means only the proxy returned here can pass
        // borrowConnection's identity check.
        closeProxyConnection();
        Connection c = createProxyConnection();
        // 由這個代理控制這個連線
        connectionRef = new WeakReference(c);
        return c;
    }

    /**
     * 建立交給應用程式的代理連線物件.
     */
    protected Connection createProxyConnection() {
        return new GlobalTransactionConnection(this, this);
    }

    /**
     * 關閉先前給出應用程式的代理連線物件.
     */
    private void closeProxyConnection() throws SQLException {
        WeakReference ref = connectionRef;
        GlobalTransactionConnection c = //
        ref == null ? null : (GlobalTransactionConnection) ref.get();
        if (c != null) {
            // connectionRef is cleared only when the proxy was still reachable; a collected proxy
            // leaves a cleared weak reference, which borrowConnection already refuses.
            c.closeInternal(false);
            connectionRef = null;
        }
    }

    /**
     * 關閉先前給出應用程式的代理連線物件. 如果有錯, 則默默吞掉.
     */
    private void closeQuietly() {
        try {
            closeProxyConnection();
        } catch (SQLException ex) {
            // ignore
        }
    }

    /**
     * 請參閱 XAResource.start()
     */
    protected synchronized void start(Xid xid, int flags) throws XAException {
        // Only one branch may be associated at a time; a second start before end, prepare, commit
        // or forget fails with XAER_OUTSIDE.
        if (currentBranch != null)
            throw new XAException(XAException.XAER_OUTSIDE);
        synchronized (dataSource) {
            switch (flags) {
            case XAResource.TMNOFLAGS: {
                dataSource.findBranch(xid, false);
                try {
                    Connection connection;
                    // A new branch takes over the pooled physical connection if one is open, and
                    // otherwise opens its own, so the pooled slot is empty after this either way.
                    if (physicalConnection != null) {
                        // 給當前事務使用
                        physicalConnection.setAutoCommit(false);
                        // 拷貝給 connection, 下次給另一個 xid 使用.
                        connection = physicalConnection;
                        physicalConnection = null;

                    } else {
                        connection = dataSource.getConnection(user, password);
                    }
                    currentBranch = new TransactionBranch(connection);
                    // The XA resource must already exist, because its timeout (in seconds) is read
                    // here. The deadline is now plus timeout × 1000 ms, so a 30 s timeout started
                    // at 1,000,000 ms gives 1,030,000.
                    if (xaResource.getTransactionTimeout() != 0) {
                        // 事務超時時間
                        currentBranch.startTime = Clock.currentTimeMillis() + 1000 * xaResource.getTransactionTimeout();
                        // The first pending deadline wakes the timeout thread. Later ones only
                        // lower nextTimeout when they come sooner, so it tracks the soonest
                        // deadline that start has seen.
                        if (nextTimeout == 0) {
                            // 進行事務超時檢測!
                            nextTimeout = currentBranch.startTime;
                            notify();
                        } else if (currentBranch.startTime < nextTimeout) {
                            nextTimeout = currentBranch.startTime;
                        }
                    }
                    currentBranch.xid = xid;
                    currentBranch.readOnly = false;

                    // 是否在 prepare 階段即提交
                    currentBranch.active = transactionFlag;

                    // 狀態 0: 已開始
                    currentBranch.setState(0);
                    dataSource.addBranch(currentBranch);
                } catch (SQLException x) {
                    x.printStackTrace();
                    // Any SQLException during setup, including opening the connection, is reported
                    // as XAER_RMERR.
                    throw new XAException(XAException.XAER_RMERR);
                }

            }
                break;

            case XAResource.TMJOIN:
            case XAResource.TMRESUME:
                // Joining or resuming reattaches the branch the data source has registered for
                // xid, with no state check here.
                currentBranch = dataSource.findBranch(xid, true);
                break;

            default:
                throw new XAException(XAException.XAER_INVAL);
            }
        }
    }

    /**
     * 請參閱 XAResource.end()
     */
    protected synchronized void end(Xid xid, int flags) throws XAException {
        // The flags are only validated; success, failure and suspend are all treated the same.
        switch (flags) {
        case XAResource.TMSUCCESS:
        case XAResource.TMFAIL:
        case XAResource.TMSUSPEND:
            break;

        default:
            throw new XAException(XAException.XAER_INVAL);
        }

        // Ending requires xid to be the associated branch, in state 0. Ending detaches the branch
        // and closes the proxy, and the branch stays registered for prepare, commit or rollback.
        if (currentBranch == null)
            throw new XAException(XAException.XAER_PROTO);
        if (!(currentBranch.xid.equals(xid)))
            throw new XAException(XAException.XAER_NOTA);
        // 查詢該分支, 看該事務的狀態是否允許執行該方法.
        int state = dataSource.findBranch(xid, true).getState();
        // 狀態 4: 已超時
        if (state == 4)
            throw new XAException(XAException.XA_RBTIMEOUT);
        if (state != 0)
            // 可能已經 end 過
            throw new XAException(XAException.XAER_PROTO);

        // end() 就結束了 current transaction 狀態了 ( 並不是 commit or rollback )
        currentBranch = null;

        // 關閉為應用程式給出的代理物件.
        closeQuietly();
    }

    /**
     * 請參閱 {@link XAResource#forget(Xid)}. 完成事務回滾功能.
     */
    protected synchronized void forget(Xid xid) throws XAException {
        // Detaches the branch if this pooled connection holds it, then unregisters it and rolls it
        // back.
        synchronized (dataSource) {
            TransactionBranch t = dataSource.findBranch(xid, true);

            if (currentBranch == t) {
                currentBranch = null;
                closeQuietly();
            }

            dataSource.removeBranch(xid);
            t.rollback();
        }
    }

    /**
     * 請參閱 XAResource.prepare
     */
    protected synchronized int prepare(Xid xid) throws XAException {
        // Preparing the associated branch also detaches it and closes the proxy, as end would.
        if (currentBranch != null && currentBranch.xid.equals(xid)) {
            closeQuietly();
            currentBranch = null;
        }

        synchronized (dataSource) {

            TransactionBranch t = dataSource.findBranch(xid, true);
            // A timed-out branch (state 4) cannot be prepared and reports a rollback.
            if (t.getState() == 4)
                throw new XAException(XAException.XA_RBROLLBACK);

            try {
                // 需在 prepare 階段提交的則進行提交，否則修改事務狀態就可以了
                if (t.active) {
                    t.connection.commit();
                    t.setState(7);
                } else {
                    t.setState(2);
                }

            } catch (SQLException x) {
                // State 6 marks a failed prepare; the branch is then removed and rolled back.
                t.setState(6);
                dataSource.removeBranch(xid);
                t.rollback();
                throw new XAException(XAException.XA_RBROLLBACK);
            }
        }
        // XA_OK is returned on every success path; read-only is never reported.
        return XAResource.XA_OK;
    }

    /**
     * Commits all work performed on behalf of a transaction branch.
     */
    protected synchronized void commit(Xid xid, boolean ophase) throws XAException {
        synchronized (dataSource) {

            TransactionBranch t = dataSource.findBranch(xid, true);
            // Detaches the branch first if this pooled connection still holds it.
            if (currentBranch == t) {
                closeQuietly();
                currentBranch = null;
            }

            try {
                // States 0 and 3 fall through to the commit in state 2 only for one-phase commit.
                // So commit(xid, true) right after end commits directly, while commit(xid, false)
                // there is a protocol error.
                switch (t.getState()) {
                case 0:
                case 3:
                    // 未經 prepare 的分支只允許一相提交.
                    if (!ophase)
                        throw new XAException(XAException.XAER_PROTO);

                    // 一相提交則繼續往下直接提交.
                case 2:
                    // 直接進行執行提交
                    try {
                        // A failed commit rolls back, unregisters the branch and reports a
                        // heuristic rollback.
                        t.commit();
                    } catch (SQLException x) {
                        t.rollback();
                        // 這個事務結束拉
                        dataSource.removeBranch(xid);
                        throw new XAException(XAException.XA_HEURRB);
                    }
                    break;

                case 4:
                    // A timed-out branch reports a heuristic rollback; this path skips
                    // removeBranch, so the branch stays registered.
                    throw new XAException(XAException.XA_HEURRB);

                case 7:
                    // 事務在 prepare 階段已經提交了
                    t.close();
                    break;

                default:
                    throw new XAException(XAException.XAER_PROTO);
                }
                // 事務成功結束，則移出管理列表，清除事務
                dataSource.removeBranch(xid);

            } catch (XAException x) {
                // Every XAException leaves here unchanged; only a case that breaks out of the
                // switch reaches removeBranch.
                throw x;
            }
        }
    }

    /**
     * 請參閱 XAResource.rollback
     */
    protected synchronized void rollback(Xid xid) throws XAException {
        synchronized (dataSource) {

            TransactionBranch t = dataSource.findBranch(xid, true);
            try {
                switch (t.getState()) {
                case 0:
                case 2:
                case 4:
                // States 0, 2, 4 and 9 are rolled back and removed, while a branch in state 3 is
                // removed without a rollback.
                case 9: {
                    t.rollback();

                    // 這個事務結束拉
                    dataSource.removeBranch(xid);
                    break;
                }
                case 3:
                    dataSource.removeBranch(xid);
                    throw new XAException(XAException.XAER_RMERR);

                case 7:
                    // 此時不能再呼叫 rollback, 因為事務在 prepare 階段已經提交了
                    throw new XAException(7);

                default:
                    throw new XAException(XAException.XAER_PROTO);
                }
            } catch (XAException x) {
                throw x;
            }

        }
    }

    /**
     * 請參閱 XAResource.isSameRM
     */
    protected synchronized boolean isSameResourceManager(PooledXAConnection pc) throws XAException {
        if (pc instanceof PooledXAConnection)
            return dataSource == pc.dataSource;
        return false;
    }

    /**
     * 請參閱 XAResource.recover
     */
    protected synchronized Xid[] recover() throws XAException {
        return dataSource.recoverXids();
    }

    /**
     * 設定 transactionFlag 的值
     *
     * @param transactionFlag boolean
     */
    protected void setTransactionFlag(boolean transactionFlag) {
        // Read only by start, so a change affects branches started afterwards, not ones already
        // running.
        this.transactionFlag = transactionFlag;
    }
}
