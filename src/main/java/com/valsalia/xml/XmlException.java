package com.valsalia.xml;

/**
 * <p>XmlException carries an error level and an error code.</p>
 * <p>带有错误等级与错误代码的异常</p>
 */
public class XmlException extends Exception
{

	/**
	 *  level code for warnings
     * 警告等级代码
	 */
	public final static int LEVEL_WARNING = 1;
	
	/**
	 *  level code for usual errors
     * 错误代码
	 */
	public final static int LEVEL_ERROR = 2;

	/**
	 *  level code for fatal troubles
     * 致命问题错误代码
	 */
	public final static int LEVEL_FATAL = 3;
	
	/**
	 * The exception is Serializable through Throwable. Keep this id fixed so stored instances stay
	 * readable.
	 */
	private static final long serialVersionUID = -1356901123456634234L;
	
	/**
	 *  warning level, error level, or fatal level
     * 各级错误级别：警告、错误和致命错误
	 */
	private int level;
	
	/**
	 *  flag for the known kind of error happened.
     * 为已知类型的错误设定标识
	 */
	private String code;
	
	/**
	 * the wrapped cause, this when none.
     * 被包装的原因，没有时为自身
	 */
	private Throwable cause = this;

	/**
	 * 获取错误等级
	 * @return the level 错误等级
	 */
	public int getLevel() {
		return level;
	}
	
	/**
	 * get error code
     * 获取错误代码
	 * @return the error code
	 */
	public String getCode() {
		return code;
	}
	
	/**
	 * @see Throwable#getCause()
	 * @return the cause, null if none
	 */
	public Throwable getCause() {
		// When no cause was set, this returns null rather than the exception itself.
		return (cause == this ? null : cause);
	}
	
	/**
	 * construct a exception with error message only.
     * 使用错误消息构造新异常
	 * @param msg 错误消息
	 */
	public XmlException(String msg)
	{
		// A message-only exception is always an error-level exception with this default code.
		this(LEVEL_ERROR, "app:XQE0001", msg);
	}
	
	/**
	 * construct an exception with error level, code and message.
     * 使用错误信息、错误等级和错误代码构造新异常
	 * @param level 错误等级
	 * @param code 错误简述
	 * @param msg 错误消息
	 */
	public XmlException(int level, String code, String msg)
	{
		super(msg);
		this.code = code;
		this.level = level;
	}
	
	public XmlException(int level, String code, String msg, Throwable e)
	{
		super(msg);
		// The cause is stored only in this field, so Throwable's own cause is never set.
		cause = e;
		this.code = code;
		this.level = level;
	}
}
