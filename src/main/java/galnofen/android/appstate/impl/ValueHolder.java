package galnofen.android.appstate.impl;

import galnofen.android.GalnofenException;
import galnofen.android.core.services.Encryptor;
import galnofen.android.util.Logger;

/**
 * A value as the caller or the server gave it (plain), or as the database keeps it (encrypted);
 * each form is made from the other when first asked for. A null value means the name is removed.
 */
public class ValueHolder
{
	private static final Logger log = new Logger(ValueHolder.class);

	private final Encryptor encryptor;
	/**
	 * Only one form is set at construction; the other is filled in on first request and kept.
	 */
	private String value;
	private String encryptedValue;

	/** True while the value has changes that are not saved. */
	public boolean dirty;

	public ValueHolder(String value, Encryptor encryptor, boolean encrypted)
	{
		this.encryptor = encryptor;
		if (encrypted)
			this.encryptedValue = value;
		else
			this.value = value;
	}

	/**
	 * The plain value; null when removed or when the stored value cannot be decrypted.
	 */
	public synchronized String getValue()
	{
		if (value == null && encryptedValue != null)
		{
			try
			{
				// On failure the value stays null, so the next call tries to decrypt again.
				value = encryptor.decrypt(encryptedValue);
			}
			catch (GalnofenException e)
			{
				log.e(e);
			}
		}
		return value;
	}

	/**
	 * The value as it is stored; null when removed.
	 */
	public synchronized String getEncryptedValue() throws GalnofenException
	{
		if (encryptedValue == null && value != null)
		{
			// A failure propagates and leaves the encrypted form null, so the next call tries
			// again.
			encryptedValue = encryptor.encrypt(value);
		}
		return encryptedValue;
	}
}
