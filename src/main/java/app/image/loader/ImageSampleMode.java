/*
 * Six sampling modes; POWER_OF_2 and EXACT are annotated deprecated.
 */
package app.image.loader;

public enum ImageSampleMode {
	@Deprecated POWER_OF_2, IN_SAMPLE_POWER_OF_2, @Deprecated EXACT, IN_SAMPLE_INT, EXACTLY, EXACTLY_STRETCHED
}
