/*
 * Plain holder for an authentication reply; every profile field is a string and may be null.
 */
package unnamed;

/**
 * The result of a user authentication (AuthenticateUserRsp) with the user's profile.
 */
public class AuthenticateUserResponse {
   public String resultCode;
   public String resultMessage;
   public String address;
   public String birthDate;
   public String gender;
   public String payType;
   public String provinceId;
   public String userBrand;
   public String userEmail;
   public String id;
   public String type;
   public String userName;
   public String userState;
   public String userType;
   public String zipCode;
}
