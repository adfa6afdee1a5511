/* Stand-in for the Kakao SDK's link-send result (a type only; never produced here). */
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
