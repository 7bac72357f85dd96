package shared.contacts.search.lookup.errors;

/**
 * Thrown when the contact search behind the suggestion list cannot read the contacts.
 */
public class ContactLookupException extends Exception
{
	public ContactLookupException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
