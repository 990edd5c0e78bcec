package unnamed;

/** Stand-in for the ads SDK's consent form error (see AdConsent); none is ever made. */
public class ConsentFormError {
}
