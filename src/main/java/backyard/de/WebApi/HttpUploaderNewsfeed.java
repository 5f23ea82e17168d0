package backyard.de.WebApi;

/**
 * Uploads a newsfeed photo under its name as given, which HttpClient.logoUrlForNewsFeedImage serves.
 */
public class HttpUploaderNewsfeed extends HttpUploader {
}
