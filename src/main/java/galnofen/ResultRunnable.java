/*
 * A Runnable whose run does nothing and which carries an int, a boolean and a string result. These
 * start as 0, false and null until set. A subclass that overrides run can store values with the
 * setters, and callers read them back with the getters.
 */
package galnofen;

public class ResultRunnable implements Runnable
{
	private int int_result;
	private boolean bool_result;
	private String string_result;
	
	@Override
	public void run() 
	{

	}

	public int getIntResult()
	{
		return int_result;
	}

	public void setIntResult(int result)
	{
		this.int_result = result;
	}
	
	public boolean getBoolResult()
	{
		return bool_result;
	}

	public void setBoolResult(boolean result)
	{
		this.bool_result = result;
	}
	
	public String getStringResult()
	{
		return string_result;
	}

	public void setStringResult(String result)
	{
		this.string_result = result;
	}
}
