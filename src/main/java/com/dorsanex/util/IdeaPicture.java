/*
 * Holds one picture post: its id, creation time, picture string, image list, likers and comments.
 * Nested classes describe each liker and each comment with its author; all are serializable so a
 * whole post can be serialized together.
 */
package com.dorsanex.util;

import java.io.Serializable;
import java.util.List;

public class IdeaPicture implements Serializable {

	public String id;
	public String created_time;
	public String picture;
	public List<Image> images;
    public Likes likes;
    public Comments comments;
	
    public class Likes implements Serializable {
    	public List<Like> likers;
    }
    
    public class Like implements Serializable {
    	public String userId;
            public String userName;
    }
    
    public class Comments implements Serializable {
    	public List<Comment> comments;
    }
    
    public class Comment implements Serializable {
    	public String commentId;
    	public String createdTime;
            public String text;
    	public Sender author;
    }
    
    public class Sender implements Serializable {
    	public String userId;
                    public String userName;
    }
}
