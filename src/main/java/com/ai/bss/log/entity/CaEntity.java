/*
 * Maps one row of the RES_CA table to a JPA entity. Each field is bound to its column by @Column
 * and exposed through a plain getter and setter, with no validation or derived values. The
 * database produces the key on insert, and the effective date has a fixed JSON text format.
 */
package com.ai.bss.log.entity;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "RES_CA")
public class CaEntity extends AbstractEntity {

	
	/**
	 * The database identity column fills this on insert, so it stays null on a new instance until
	 * the entity is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "CA_ID")
	private Long caId;
	
	@Column(name = "CA_NAME")
	private String caName;

	@Column(name = "CA_PASSWORD")
	private String caPassword;

	@Column(name = "CA_LENGTH")
	private Integer caLength;

	/**
	 * Jackson writes and reads this as year-month-day hour:minute:second text in GMT+8, whatever
	 * the server's default zone is. The pattern affects only JSON, not how the column is stored.
	 */
	@Column(name = "CA_EFFECTIVE_DATE")
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
	private Date effectiveDate;

	@Column(name = "CA_FILE_PATH")
	private String filePath;

	@Column(name = "CA_FILE_TYPE")
	private String fileType;

	@Column(name = "CA_COMMON_NAME")
	private String commonName;
	
	@Column(name = "REMARKS")
	private String remarks;

	
	public Long getCaId() {
		return caId;
	}

	public String getCaName() {
		return caName;
	}

	public String getCaPassword() {
		return caPassword;
	}

	public Integer getCaLength() {
		return caLength;
	}

	public Date getEffectiveDate() {
		return effectiveDate;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public String getCommonName() {
		return commonName;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setCaId(Long caId) {
		this.caId = caId;
	}

	public void setCaName(String caName) {
		this.caName = caName;
	}

	public void setCaPassword(String caPassword) {
		this.caPassword = caPassword;
	}

	public void setCaLength(Integer caLength) {
		this.caLength = caLength;
	}

	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	
}
