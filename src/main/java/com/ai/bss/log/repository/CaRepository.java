package com.ai.bss.log.repository;

import com.ai.bss.log.entity.CaEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * description: Ca Repository <br>
 */
@Repository
public interface CaRepository extends JpaRepository<CaEntity, Long>, JpaSpecificationExecutor<CaEntity> {
}
