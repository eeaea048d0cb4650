package app.upload;

import android.content.Context;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.regions.Regions;

/**
 * Stand-in for the Cognito identity-pool sign-in that S3ImageUploader uses (a sign-in service, not
 * rebuilt here). It signs nobody in: it hands the S3 client anonymous credentials, so the uploads
 * go unsigned to the object storage that NativeLib.getS3Url names (the stub server).
 */
public class IdentityPoolSignIn implements AWSCredentialsProvider {

    public IdentityPoolSignIn(Context context, String identityPoolId, Regions region) {
    }

    @Override
    public AWSCredentials getCredentials() {
        return new AnonymousAWSCredentials();
    }

    @Override
    public void refresh() {
    }
}
