package prilaren.com.pack.event;

/**
 * Posted whenever the credits balance has changed; readers take the new count from
 * UserManager.
 */
public class CreditsCountUpdateEvent {
}
