/*
 * Holds one answer option: its label, text, optional picture and checked state; copy returns a new
 * Answer with the same four values.
 */
package com.obrirex.gotest100.data.exam;

/*试题答案*/
public class Answer {
	public String m_name;        	//答案项
	public String m_description;	//答案描述
	public String m_descriptionPic = null;	//答案描述(pic)
	public boolean m_bChecked;     

	@Override
	public String toString() {
		return "name: " + m_name 
			   + "\ndescription: " + m_description 
			   + "\nchecked: " + m_bChecked;
	}
	
	public Answer copy() {
		Answer answer = new Answer();
		answer.m_name = m_name;
		answer.m_description = m_description;
		answer.m_descriptionPic = m_descriptionPic;
		answer.m_bChecked = m_bChecked;
		return answer;
	}
}
