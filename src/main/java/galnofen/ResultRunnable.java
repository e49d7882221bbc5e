package galnofen;

/**
 * Carries an int, a boolean and a String result beside run(), which does nothing by itself.
 */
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

	public void setIntResult(int _i)
	{
		this.int_result = _i;
	}
	
	public boolean getBoolResult()
	{
		return bool_result;
	}

	public void setBoolResult(boolean _b)
	{
		this.bool_result = _b;
	}
	
	public String getStringResult()
	{
		return string_result;
	}

	public void setStringResult(String _str)
	{
		this.string_result = _str;
	}
}
