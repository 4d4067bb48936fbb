/*
 * Holds one exam question with its type, score, text, optional pictures and Answer options.
 * Equality and hashing use the pair m_id and m_uniqueId, while compareTo sorts by m_id alone.
 */
package com.obrirex.gotest100.data.exam;

import java.util.ArrayList;

/*试题结构*/
public class Question implements Comparable<Question>{
	public static final int TYPE_SINGLE_CHOOSE  = 1;	//单选
	public static final int TYPE_MULTIPLE_CHOOSE = 2;	//多选
	public static final int TYPE_JUDGE         	= 3;  	//判断
	public static final int TYPE_FILL_BLANK	    = 4;	//填空
	public static final int TYPE_REVIEW			= 8;	//随便看看
	
	public int 	m_id;							//随机试卷的编号
	public int  m_uniqueId = 0;					//题库中试题的唯一编号
	public int 	m_type;               			//题目类型，1-单选，2-多选，3-判断
	public int 	m_score;						//该题目的分值
	
	public String m_description;        	  	//问题描述
	public String m_descriptionPic = null; 	//问题描述（pic格式）
	public String m_comment;      			//问题解析
	public String m_commentPic = null;		//问题解析（pic格式）
	
	public ArrayList<Answer> m_answerList = new ArrayList<Answer>();   //答案集
	
	/**
	 * The list is new but holds the same Answer objects, so setting m_bChecked on a copy's answer
	 * also changes the original's.
	 */
	public Question copy() {
		Question target = new Question();
		target.m_uniqueId = m_uniqueId;
		target.m_id = m_id;
		target.m_type = m_type;
		target.m_score = m_score;
		target.m_description = m_description;
		target.m_descriptionPic = m_descriptionPic;
		target.m_comment = m_comment;
		target.m_commentPic = m_commentPic;
		
		target.m_answerList = new ArrayList<Answer>(m_answerList);
		
		return target;
	}
	
	@Override
	public String toString () {
		StringBuilder sb = new StringBuilder();
		
		sb.append("id: ");
		sb.append(m_id);
		sb.append('\n');
		
		sb.append("type: ");
		sb.append(m_type);
		sb.append('\n');
		
		sb.append("score: ");
		sb.append(m_score);
		sb.append('\n');
		
		sb.append("description: ");
		sb.append(m_description);
		sb.append('\n');
		
		sb.append("m_descptionpic: ");
		sb.append(m_descriptionPic);
		sb.append('\n');
		
		sb.append("comment: ");
		sb.append(m_comment);
		sb.append('\n');
		
		sb.append("m_commentpic: ");
		sb.append(m_commentPic);
		sb.append('\n');
		
		int iSize = m_answerList.size();
		for(int i = 0; i < iSize; i++) {
			Answer answer = m_answerList.get(i);
			sb.append(answer.m_name + ". "
					  + answer.m_description + ". "
					  + '(' + answer.m_bChecked +')' + '\n');
		}
		
		return sb.toString();
	}
	
	@Override
	public int hashCode() {
		// Example: m_id 2 and m_uniqueId 5 give 31*(31*1+2)+5 = 1028.
		final int prime = 31;
        int result = 1;
		// The same fields as equals
		result = prime * result + m_id;
		result = prime * result + m_uniqueId;
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		// The exact class comparison means an instance of a subclass never equals a Question.
		if(obj == null || this.getClass() != obj.getClass())
			return false;
		Question test = (Question)obj;
		
		if(this.m_id == test.m_id && this.m_uniqueId == test.m_uniqueId) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public int compareTo(Question another) {
		// Orders ascending by m_id, and a null argument sorts before this. Equal m_id gives 0 even
		// when m_uniqueId differs, so such questions tie in sorting although equals is false.
		if(another == null || another.m_id < this.m_id)
			return 1;
		
		if(another.m_id == this.m_id)
			return 0;
		
		return -1;
	}
}
