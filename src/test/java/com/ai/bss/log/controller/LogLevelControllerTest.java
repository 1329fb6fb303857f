/*
 * Sets the root log level through the endpoint and reads it back. Also reads the effective level
 * of a package, inherited from its parent when the package has no level of its own; levels come
 * back in resultMsg.
 */
package com.ai.bss.log.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class LogLevelControllerTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void setsAndReadsRootLevel() throws Exception {
        try {
            mockMvc.perform(get("/logLevel/level").param("level", "WARN")).andExpect(jsonPath("$.resultCode").value("0"));
            mockMvc.perform(get("/logLevel/getLevel")).andExpect(jsonPath("$.resultMsg").value("WARN"));
        } finally {
            // Restores INFO in finally, so the WARN root level cannot leak into other tests
            // sharing the cached Spring context.
            mockMvc.perform(get("/logLevel/level").param("level", "INFO"));
        }
    }

    @Test
    void readsOwnAndInheritedPackageLevel() throws Exception {
        mockMvc.perform(get("/logLevel/packageLevel").param("packageName", "com.ai"))
                .andExpect(jsonPath("$.resultMsg").value("INFO"));
        // A package with no level of its own reports the INFO it inherits.
        mockMvc.perform(get("/logLevel/packageLevel").param("packageName", "com.ai.bss.log.none"))
                .andExpect(jsonPath("$.resultMsg").value("INFO"));
    }
}
