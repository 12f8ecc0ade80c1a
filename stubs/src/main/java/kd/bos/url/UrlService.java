package kd.bos.url;

/**
 * Stand-in for the platform's URL service. Images are served under the base URL of the setting
 * kd.image.url, which defaults to this machine.
 */
public class UrlService {

    public static String getImageFullUrl(String relativePath) {
        return System.getProperty("kd.image.url", "http://localhost:8080/images") + relativePath;
    }
}
