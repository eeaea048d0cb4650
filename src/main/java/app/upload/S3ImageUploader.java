/*
 * Sends a local file to S3 as an object whose key is filePath followed by fileName. Bucket names,
 * identity pool ids and the endpoint come from NativeLib. Each call builds its own credentials
 * provider, client configuration and S3 client, uploads synchronously on the calling thread, and
 * then asks the client for the object's URL. The two public methods follow the same sequence and
 * differ in bucket, pool and canned ACL.
 */
package app.upload;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.telvotia.app.yms.screen.NativeLib;

import java.io.File;

/**
 * Uploads a file to one of two S3 buckets using the identity pool's credentials. Returns the object URL, or
 * the string "NA" on any failure; it never throws.
 */
public class S3ImageUploader {

    private static String logTag = "AwsImageSender";
    /**
     * These values are read from NativeLib once, when the class is first loaded, and are then
     * reused by every later upload.
     */
    private static String privateBucketName = NativeLib.getPrivateBucketName(1);
    private static final String privateBucketPoolId = NativeLib.getPrivateBucketPoolID(1);
    private static String publicBucketName = NativeLib.getPublicBucketName(1);
    private static final String publicBucketPoolId = NativeLib.getPublicBucketPoolID(1);

    /**
     * Each upload gets a new IdentityPoolSignIn bound to the chosen pool id in the AP_SOUTH_1
     * region, and nothing is cached between calls.
     */
    private static AWSCredentialsProvider createCredentialsProvider(Context context, String bucketPoolId) {

        AWSCredentialsProvider retVal = new IdentityPoolSignIn(
                context,
                bucketPoolId,
                Regions.AP_SOUTH_1);
        return retVal;

    }



    /**
     * Keys are joined with no separator: "img/" and "a.jpg" give "img/a.jpg", while "img" and
     * "a.jpg" give "imga.jpg".
     */
    public static String uploadToPublicBucket(
            Context activity,
            File file,
            String filePath,
            String fileName) {


        Log.e("filePath",filePath+fileName);

        String fileUrl = "NA";
        try {

            String bucketName = publicBucketName;
            String bucketPoolId = publicBucketPoolId;


            ClientConfiguration clientConfiguration = new ClientConfiguration();
            clientConfiguration.setConnectionTimeout(300 * 1000);    // 5 minutes
            // A failing request may be retried up to 10 times, with each attempt bounded by the
            // 300000 ms connection and socket timeouts.
            clientConfiguration.setMaxErrorRetry(10);
            clientConfiguration.setSocketTimeout(300 * 1000);
            clientConfiguration.setMaxConnections(500);
            clientConfiguration.setProtocol(Protocol.HTTPS);


            // Permitting everything lets putObject do network I/O on the caller's thread without a
            // StrictMode violation; the relaxed policy stays on that thread after the method
            // returns.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);


            AmazonS3Client s3Client = new AmazonS3Client(
                    createCredentialsProvider(
                            activity,
                            bucketPoolId), clientConfiguration);
            s3Client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
            s3Client.setEndpoint(NativeLib.getS3Url(1));
            // Path-style access puts the bucket name in the URL path of the NativeLib endpoint
            // instead of in the host name.
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());


            PutObjectRequest req = new PutObjectRequest(bucketName, filePath + fileName, file);
            // PublicRead lets anyone read the object at the returned URL.
            req.withCannedAcl(CannedAccessControlList.PublicRead);
            s3Client.putObject(req);

            // This line runs only after putObject returns, so a failed upload never yields a URL.
            fileUrl = s3Client.getResourceUrl(bucketName, filePath + fileName);

        } catch (Exception e) {
            Log.i(logTag,  "Exception: " + e.getMessage());
            e.printStackTrace();
            fileUrl = "NA";
        }
        Log.e("fileUrl",fileUrl);
        return fileUrl;

    }



    /**
     * Follows the same steps as the public upload, but uses the private bucket and pool and gives
     * the region by name.
     */
    public static String uploadToPrivateBucket(
            Context activity,
            File file,
            String filePath,
            String fileName) {


        Log.e("filePath",filePath+fileName);

        String fileUrl = "NA";
        try {

            String bucketName = privateBucketName;
            String bucketPoolId = privateBucketPoolId;


            ClientConfiguration clientConfiguration = new ClientConfiguration();
            clientConfiguration.setConnectionTimeout(300 * 1000);    // 5 minutes
            clientConfiguration.setMaxErrorRetry(10);
            clientConfiguration.setSocketTimeout(300 * 1000);
            clientConfiguration.setMaxConnections(500);
            clientConfiguration.setProtocol(Protocol.HTTPS);


            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);


            AmazonS3Client s3Client = new AmazonS3Client(
                    createCredentialsProvider(
                            activity,
                            bucketPoolId), clientConfiguration);
            s3Client.setRegion(Region.getRegion("ap-south-1"));
            s3Client.setEndpoint(NativeLib.getS3Url(1));
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());


            PutObjectRequest req = new PutObjectRequest(bucketName, filePath + fileName, file);
            // BucketOwnerFullControl gives the bucket owner full control, and no public read grant
            // is added.
            req.withCannedAcl(CannedAccessControlList.BucketOwnerFullControl);
            s3Client.putObject(req);

            fileUrl = s3Client.getResourceUrl(bucketName, filePath + fileName);

        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the public method, this method does not log the exception message under
            // logTag.
            fileUrl = "NA";
        }
        Log.e("fileUrl",fileUrl);
        return fileUrl;

    }
}
