package it.performer.smartnetcard;

/**
 * First-run tutorial: the choice of the reference city (FragmentCittaRif on a full page). Saving a
 * city marks the tutorial passed, so ActivityHome stops opening it.
 */
public class ActivityTutorial extends ActivityCittaRif {
	
}
