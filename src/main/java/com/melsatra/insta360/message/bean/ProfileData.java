package com.melsatra.insta360.message.bean;

/**
 * The chat partner's profile as the web server answers it: {"account": {"id", "nickname"}, "followed"}.
 */
public class ProfileData {

    private Account account;
    private boolean followed;

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public static class Account {

        private int id;
        private String nickname;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
